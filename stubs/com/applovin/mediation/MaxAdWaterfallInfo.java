// Stand-in for the AppLovin MAX SDK (com.applovin), not served on Maven Central: only the members this
// app calls; loads are answered by adstandin.AdNetwork on this machine.
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
}
