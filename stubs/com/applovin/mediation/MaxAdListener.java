// Stand-in for AppLovin MAX's ad listener interface; the real SDK can't be had here. TextHelpers.kt
// only names the type; the ad parts add the callbacks they implement.
package com.applovin.mediation;

public interface MaxAdListener {
}
