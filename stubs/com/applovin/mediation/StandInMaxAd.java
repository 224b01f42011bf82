// Stand-in for the AppLovin MAX SDK (com.applovin), not served on Maven Central: only the members this
// app calls; loads are answered by adstandin.AdNetwork on this machine.
package com.applovin.mediation;

/** The stand-in's filled ad and its "no fill" error. */
public final class StandInMaxAd implements MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public StandInMaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getNetworkPlacement() {
        return adUnitId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public double getRevenue() {
        return 0;
    }

    public static MaxError noFill(final String adUnitId) {
        return new MaxError() {
            @Override
            public MaxAdWaterfallInfo getWaterfall() {
                return new MaxAdWaterfallInfo() {
                };
            }

            @Override
            public String getAdLoadFailureInfo() {
                return "No fill for " + adUnitId;
            }
        };
    }
}
