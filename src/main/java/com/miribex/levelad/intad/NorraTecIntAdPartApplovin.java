/*
 * Wraps an AppLovin MAX interstitial for this ad framework. loadAd swaps in a fresh
 * MaxInterstitialAd, then on the main thread attaches a MaxAdListener and starts loading; load
 * results go to the caller's load listener, and display events go to whatever showListener holds
 * at that moment. showAd stores its listener and either shows a ready ad or reports onAdNull. A
 * load must finish before showAd can display anything.
 */
package com.miribex.levelad.intad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class NorraTecIntAdPartApplovin extends NorraTecIntAd {

    /**
     * Replaced synchronously in loadAd before the posted runnable runs, so for a moment it can
     * hold an instance with no listener that is not loading yet; the isReady checks in showAd
     * cover that window.
     */
    private MaxInterstitialAd mInterstitialAd;
    /**
     * The callbacks read this field when each event fires, not when the ad loads, so a later
     * showAd call moves all following display events to its listener.
     */
    public OnIntAdShowListener showListener;
    private Handler handler = new Handler();


    public NorraTecIntAdPartApplovin(String adId)
    {
        // Every MaxInterstitialAd that loadAd creates is built from this unit id.
        this.adId = adId;
    }

    @Override
    public void loadAd(final Activity activity, final OnIntAdLoadListener listener) {
        // Captured before the field is overwritten so the posted runnable can still reach the old
        // instance and destroy it.
        final MaxInterstitialAd previousAd = mInterstitialAd;
        final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adId, activity);
        mInterstitialAd = interstitialAd;

        // Posting makes loadAd return before any loading starts, and runs listener setup and the
        // load on the main thread whatever thread calls loadAd.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override

            public void run() {
                MaxAdListener listenerapplovin = new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        Log.d("partapplovin", "intad_part_applovin: loaded");
                        String view = ad.getAdUnitId();
                        String view1 = ad.getNetworkName();
                        String view2 = ad.getNetworkPlacement();
                        ad.getNetworkName();

                        if (listener != null)
                        {
                            listener.loadSuccess(NorraTecIntAdPartApplovin.this);
                        }

                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        MaxAdWaterfallInfo info = error.getWaterfall();
                        String ownerror = error.getAdLoadFailureInfo();
                        // The MAX failure details are only logged; the callback below always
                        // passes 0, whatever the error.
                        Log.d("partapplovin", "intad_part_applovin: loadError:" + ownerror);
                        if(listener != null)
                        {
                            listener.loadFailed(NorraTecIntAdPartApplovin.this, 0);
                        }
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                        Log.d("partapplovin", "intad_part_applovin: showed");
                        if(showListener != null)
                        {
                            showListener.onAdShowed(NorraTecIntAdPartApplovin.this);
                        }
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        if(showListener != null)
                        {
                            showListener.onAdClose(NorraTecIntAdPartApplovin.this);
                        }
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                        if(showListener != null)
                        {
                            showListener.onClicked(NorraTecIntAdPartApplovin.this);
                        }
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        if(showListener != null)
                        {
                            showListener.onAdShowFail(NorraTecIntAdPartApplovin.this);
                        }
                    }
                };

                // The listener goes on the instance created by this loadAd call; the instance it
                // replaced is destroyed.
                if (previousAd != null) {
                    previousAd.destroy();
                }
                interstitialAd.setListener(listenerapplovin);
                interstitialAd.loadAd();
            }
        });
    }

    /**
     * Returns the current field, which may be a newer instance than the one whose load succeeded,
     * or one still loading.
     */
    public static MaxInterstitialAd getInterstitialAd(NorraTecIntAdPartApplovin intad)
    {
        return intad.mInterstitialAd;
    }



    @Override

    public void showAd(Activity activity,OnIntAdShowListener showListener)
    {

        // Stored first so the onAdNull call and any later display callbacks reach this listener.
        this.showListener = showListener;

        // A missing instance or one that has not finished loading counts as no ad.
        if(mInterstitialAd != null && mInterstitialAd.isReady())
        {

        } else {
            if (this.showListener != null) {
                this.showListener.onAdNull(NorraTecIntAdPartApplovin.this);
            }
        }

        // Showing only happens when ready; shown, hidden, clicked or failed events then arrive
        // through the listener attached in loadAd.
        if(mInterstitialAd != null && mInterstitialAd.isReady())
        {
            mInterstitialAd.showAd();
        }

    }
}
