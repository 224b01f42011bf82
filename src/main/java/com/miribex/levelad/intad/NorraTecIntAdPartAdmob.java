/*
 * Wraps a Google Mobile Ads interstitial behind NorraTecIntAd. loadAd requests an ad with the
 * application context, stores it on success and reports to the load listener. showAd attaches a
 * full-screen callback that forwards click, dismiss, show and failure events to the show listener.
 * It then shows the ad with the activity and drops its reference, so each loaded ad is shown at
 * most once.
 */
package com.miribex.levelad.intad;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class NorraTecIntAdPartAdmob extends  NorraTecIntAd {
    /**
     * Set only by onAdLoaded and cleared right after show is called.
     */
    private InterstitialAd mAmInterstitialAd;

    public NorraTecIntAdPartAdmob(String adid){
        adId = adid;
    }

    @Override
    public void loadAd(final Activity con, final OnIntAdLoadListener loadListener) {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading needs only the application context; the activity is needed only to show.
        InterstitialAd.load(con.getApplicationContext(),
                adId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.d("partadmob", "intad_part_admob: loaded");
                        // Stored before loadSuccess, so the listener can call showAd from inside
                        // the callback.
                        mAmInterstitialAd = interstitialAd;
                        if(loadListener!=null){
                            loadListener.loadSuccess(NorraTecIntAdPartAdmob.this);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("partadmob", "intad_part_admob: loadError:"+loadAdError.getMessage());
                        if(loadListener!=null){
                            // The error is only logged; the listener always receives code 0.
                            loadListener.loadFailed(NorraTecIntAdPartAdmob.this, 0);
                        }
                    }
                });
        Log.d("partadmob", "intad_part_admob: request");
    }

    @Override
    public void showAd(Activity con, final OnIntAdShowListener listener) {
        // Nothing loaded yet, the load failed, or the ad was already shown: onAdNull is reported
        // and nothing is shown.
        if(mAmInterstitialAd == null){
            if(listener!=null){
                listener.onAdNull(NorraTecIntAdPartAdmob.this);
            }
            return;
        }
        // The callback is set before show so that no event from this show is missed.
        mAmInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                if(listener!=null){
                    listener.onClicked(NorraTecIntAdPartAdmob.this);
                }
            }

            // Called when fullscreen content is dismissed.
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("partadmob", "onAdClosed: ");

                if(listener!=null){
                    listener.onAdClose(NorraTecIntAdPartAdmob.this);
                }
            }

            // Called when fullscreen content failed to show.
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // In the manager's wrapper this clears the loaded ad, so a new load can start.
                if(listener!=null){
                    listener.onAdShowFail(NorraTecIntAdPartAdmob.this);
                }
            }

            // Called when fullscreen content is shown.
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("partadmob", "intad_part_admob: showed");
                if(listener!=null){
                    listener.onAdShowed(NorraTecIntAdPartAdmob.this);
                }


            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
            }
        });
        mAmInterstitialAd.show(con);
        // Cleared right after show, so a second showAd reports onAdNull; events for this show
        // still arrive through the callback set above.
        mAmInterstitialAd = null;
    }
}
