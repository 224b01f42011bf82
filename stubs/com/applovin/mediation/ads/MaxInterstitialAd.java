// Stand-in for the AppLovin MAX SDK (com.applovin), not served on Maven Central: only the members this
// app calls; loads are answered by adstandin.AdNetwork on this machine.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.StandInMaxAd;

import adstandin.AdNetwork;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Activity activity;
    private MaxAdListener listener;
    private MaxAd readyAd;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetwork.request(adUnitId, filled -> {
            if (destroyed) {
                return;
            }
            if (filled) {
                readyAd = new StandInMaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
                if (listener != null) {
                    listener.onAdLoaded(readyAd);
                }
            } else if (listener != null) {
                listener.onAdLoadFailed(adUnitId, StandInMaxAd.noFill(adUnitId));
            }
        });
    }

    public boolean isReady() {
        return readyAd != null;
    }

    /**
     * The placeholder screen has nothing to click, so this stub never reports onAdClicked, unlike
     * the MAX SDK, which reports clicks on a shown interstitial.
     */
    public void showAd() {
        final MaxAd ad = readyAd;
        if (ad == null) {
            return;
        }
        readyAd = null;
        AdNetwork.showFullScreen(activity, "Interstitial ad", () -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
        }, () -> {
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        readyAd = null;
    }
}
