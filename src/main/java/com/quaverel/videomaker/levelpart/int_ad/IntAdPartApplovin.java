/*
 * Wraps one AppLovin MAX interstitial unit as an IntAd. loadAd builds a fresh MaxInterstitialAd
 * for the Activity context and, on the main thread, attaches a listener. That listener records the
 * serving network, sets the load flags and calls loadListener, and closing the ad is reported to
 * InterstitalAdQueueload.onAdClosed. showAd shows a ready ad directly, or for Facebook-served ads
 * opens ShowLoadingAdActivity first and shows after its delay. The show time and daily count are
 * then recorded in IntAdConfig.
 */
package com.quaverel.videomaker.levelpart.int_ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.quaverel.videomaker.effect.ArtCutPasterApp;
import com.quaverel.videomaker.levelpart.FbEvent;
import com.miribex.levelad.LevelTestGroupUtils;

public class IntAdPartApplovin extends IntAd {
    private Context mContext;
    private String pid;
    private MaxInterstitialAd mInterstitialAd;
    /**
     * The no-argument Handler binds to the looper of the constructing thread; the delayed show
     * after the cover screen runs on it.
     */
    private Handler handler = new Handler();
    /**
     * Set from the loaded ad's network and empty until the first load succeeds, which keeps
     * isShowCoverView false until then.
     */
    public String adNetworkName = "";

    public IntAdPartApplovin(Context context, String id) {
        mContext = context;
        pid = id;
        setAllowedLoad(initallow());
    }

    @Override
    public int getShowPriority() {
        return 2;
    }

    public boolean initallow() {
        return true;
    }


    @Override
    public void loadAd() {

        if (!allowedLoad()) {
            return;
        }


        // MaxInterstitialAd takes an Activity, so with any other context loadAd does nothing and
        // no load callback reaches loadListener.
        if (mContext instanceof Activity) {
            Activity mActivity = (Activity) mContext;
            mInterstitialAd = new MaxInterstitialAd(pid, mActivity);
            // Captured so the posted task can tell whether it still belongs to the current
            // request.
            final MaxInterstitialAd interstitialAd = mInterstitialAd;

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If another loadAd replaced the ad, or dispose cleared it, before this task
                    // ran, the stale request is dropped without loading.
                    if (mInterstitialAd != interstitialAd) return;
                    MaxAdListener listener = new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd maxAd) {
                            // Interstitial ad is ready to shown.
                            Log.d("partapplovin", "intad_part_applovin: loaded");

                            FbEvent.FirebaseAdEvent("int", "applovin", "loaded");
                            // Recorded before the listener is notified, so a show started from
                            // loadSuccess already sees the network name.
                            adNetworkName = maxAd.getNetworkName();
                            setLoadSuccess(true);
                            if (loadListener != null) {
                                loadListener.loadSuccess();
                            }
                        }

                        @Override
                        public void onAdLoadFailed(String s, MaxError maxError) {
                            // Internstitial ad failed to load
                            Log.d("partapplovin", "intad_part_applovin: loadError:" + maxError.getAdLoadFailureInfo());
                            setLoadFailed(true);
                            if (loadListener != null) {
                                loadListener.loadFailed();
                            }

                        }

                        @Override
                        public void onAdDisplayed(MaxAd maxAd) {
                            Log.d("partapplovin", "intad_part_applovin: showed");

                        }

                        @Override
                        public void onAdHidden(MaxAd maxAd) {
                            InterstitalAdQueueload.onAdClosed();

                        }

                        @Override
                        public void onAdClicked(MaxAd maxAd) {

                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

                        }
                    };
                    Log.d("partapplovin", "intad_part_applovin: request");
                    // The getter returns the current field, which the check above has confirmed is
                    // still this task's ad.
                    getInterstitialAd(IntAdPartApplovin.this).setListener(listener);
                    getInterstitialAd(IntAdPartApplovin.this).loadAd();
                    FbEvent.adLoadPointEvent("08", "");
                    FbEvent.FirebaseAdEvent("int", "applovin", "request");
                }
            });

        }

    }


    @Override
    public int getTimeoutSeconds() {
        // Reads the timeout from the test-group settings under "fb_int", the same key getClassname
        // returns.
        return LevelTestGroupUtils.getOverTime(mContext,"fb_int");
    }

    @Override
    public void setOnIntAdLoadListener(onIntAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void showAd(onIntAdShowListener showListener) {

        // Nothing happens unless an ad exists and MAX reports it ready, and no counters change in
        // that case.
        if (mInterstitialAd == null || !mInterstitialAd.isReady()) {
            return;
        }
        // Facebook-served ads get a cover screen first. The activity is started from the
        // application context, hence FLAG_ACTIVITY_NEW_TASK, and the ad is shown after
        // ShowLoadingAdActivity.DELAY_MILLIS on the handler bound at construction.
        if (isShowCoverView(mInterstitialAd)) {
            ShowLoadingAdActivity.setupDelayTime();
            Intent i = new Intent(ArtCutPasterApp.getContext(), ShowLoadingAdActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ArtCutPasterApp.getContext().startActivity(i);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runDelayedShow(IntAdPartApplovin.this);

                }
            }, ShowLoadingAdActivity.DELAY_MILLIS);
        } else {
            showAdAfterTipsView();
        }
    }

    public static void runDelayedShow(IntAdPartApplovin intAdPartApplovin) {
        intAdPartApplovin.showAdAfterTipsView();
    }

    /**
     * Show events go out before showAd is called. The time and daily count are then stored for
     * IntAdConfig.checkShowTimes and checkMaxShowCount.
     */
    private void showAdAfterTipsView() {
        FbEvent.adShowPointEvent(InterstitalAdQueueload.showPosition, "09", "");
        FbEvent.FirebaseAdEvent("int", "applovin", "show");
        FbEvent.FirebaseAdEvent("int", "applovin", "show", InterstitalAdQueueload.showPosition);


        mInterstitialAd.showAd();

        IntAdConfig.setupShowTimes();
        IntAdConfig.setupTodayShowCount();
    }

    @Override
    public void dispose() {
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
    }


    /**
     * Decides from adNetworkName alone and does not read its parameter. The first two names match
     * in any case, the third only exactly.
     */
    private boolean isShowCoverView(MaxInterstitialAd ad) {

        if (adNetworkName != null && (
                adNetworkName.equalsIgnoreCase("FACEBOOK")
                        || adNetworkName.equalsIgnoreCase("FACEBOOK_NETWORK")
                        || adNetworkName.equals("FACEBOOK_MEDIATE")
        )) {

            return true;
        }

        return false;
    }

    public static MaxInterstitialAd getInterstitialAd(IntAdPartApplovin intAdPartApplovin) {
        return intAdPartApplovin.mInterstitialAd;
    }

    @Override
    public String getClassname() {
        return "fb_int";
    }
}
