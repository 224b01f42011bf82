// Stand-in for AppLovin's obfuscated mediation class com.applovin.impl.mediation.g; the real SDK
// can't be had here. Only the member TextHelpers.kt calls: b(g) gives the mediator's name.
package com.applovin.impl.mediation;

public class g {
    private final String name;

    public g(String name) {
        this.name = name;
    }

    public static String b(g mediator) {
        return mediator.name;
    }
}
