/*
 * Loads an AppLovin MAX MREC ad into a host ViewGroup and reports the result to a load listener.
 * The constructor stores the context, ad unit id and container, and loadAd builds a MaxAdView and
 * then, on the main thread, attaches a listener and sends the request. When the ad loads, the
 * container is cleared and the ad view is added. For ads from three specific network names, a
 * cover layout is laid over the ad and hidden after a configured delay. A click can clear the
 * container and, one second later, call the show listener's onClicked so the owner can restart
 * loading. The static helpers give other code access to private members and steps.
 */
package com.quaverel.videomaker.levelpart.native_ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.text.TextHelpers;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.levelpart.FbEvent;
import com.miribex.levelad.LevelTestGroupUtils;

public class NativeAdPartApplovin extends INativeAd {
    private static final String TAG = "partapplovinnative";
    private MaxAdView adView;
    private String pid;
    private Context mContext;
    private ViewGroup viewGroup;
    /**
     * Holds the network name of the most recently loaded ad, written by isShowCoverViewApplovin.
     * It starts empty and becomes null if the SDK reports no name.
     */
    public String lastNetworkName = "";
    public NativeAdPartApplovin(Context mContext, String pid, ViewGroup viewGroup){
        this.mContext = mContext;
        this.pid = pid;
        this.viewGroup = viewGroup;
        // The load permission is fixed here from initallow, which returns true in this class, so
        // loadAd is allowed unless a subclass or caller changes it.
        this.setAllowedLoad(initallow());
    }




    /**
     * Stores the ad's network name as a side effect, then decides whether a cover view is needed.
     * A null name gives false. The first two names are compared ignoring case and the third with
     * exact case, so "facebook_mediate" in lower case gives false.
     */
    private boolean isShowCoverViewApplovin(MaxAd ad){
        lastNetworkName = ad.getNetworkName();

        if(lastNetworkName == null){
            return false;
        }else {
            if (lastNetworkName.equalsIgnoreCase("FACEBOOK")) {
                return true;
            }else if(lastNetworkName.equalsIgnoreCase("FACEBOOK_NETWORK")){
                return true;
            }else if(lastNetworkName.equals("FACEBOOK_MEDIATE")){
                return true;
            }else {
                return false;
            }
        }
    }

    private void addCoverView() {
        // The config value is in whole seconds and is multiplied by 1000 below, so 3 becomes a
        // 3000 ms delay.
        int coverViewDelay = LevelTestGroupUtils.getNativeConfig("maxzj_coverview_delay_time");
        // The layout is inflated with no parent and attached by addView. Because it is added after
        // the ad view, it is drawn on top of the ad.
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.native_ad_layout_admob_coverview, null);
        viewGroup.addView(frameLayout);
        // The cover is only hidden, not removed, so it stays in the container until the next
        // removeAllViews.
        viewGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameLayout.setVisibility(View.GONE);
            }
        }, coverViewDelay * 1000);
    }
    @Override
    public int getTimeoutSeconds() {
        // The timeout is looked up by the class name "applovin_native".
        int timeoutTime = LevelTestGroupUtils.getOverTime(mContext, getClassname());
        TextHelpers.logDebugInt("getTimeOutTime: ",timeoutTime, TAG);
        return timeoutTime;
    }

    @Override
    public void dispose() {
        if(this.adView != null){
            this.adView.destroy();
            this.adView = null;
        }
    }
    /**
     * Any positive config value means true, and zero or a negative value means false.
     * shouldReloadWhenClose follows the same rule.
     */
    public boolean shouldDismissWhenClose(){
        int shouldDismiss = LevelTestGroupUtils.getDismissWhenClose(mContext, getClassname());
        return shouldDismiss > 0;
    }
    public boolean shouldReloadWhenClose(){
        int shouldReload = LevelTestGroupUtils.getReloadWhenClose(mContext, getClassname());
        return shouldReload > 0;
    }
    @Override
    public void loadAd() {
        // When loading is not allowed, no view is created and no load callback fires for this
        // call.
        if(!this.allowedLoad()){
            return;
        }

        // The cast requires the stored context to be an Activity; any other Context throws
        // ClassCastException here. A new view is created on every call.
        adView = new MaxAdView( pid, MaxAdFormat.MREC, (Activity) mContext );

        // Both values are pixels: the 300x250 dp MREC size converted for this screen. At density
        // 2.0 that is 600x500 px.
        final int widthPx = AppLovinSdkUtils.dpToPx( mContext, 300 );
        final int heightPx = AppLovinSdkUtils.dpToPx( mContext, 250 );
        adView.setLayoutParams( new FrameLayout.LayoutParams( widthPx, heightPx ) );

        adView.setExtraParameter( "adaptive_banner", "true" );

        // The listener and the request are posted to the main looper, so loadAd can be called from
        // any thread. The null check inside covers dispose running before the posted task
        // executes.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(adView != null){
                    adView.setListener(new MaxAdViewAdListener() {
                        @Override
                        public void onAdExpanded(MaxAd ad) {
                            Log.d(TAG, "intad_part_applovin: onAdExpanded");
                        }

                        @Override
                        public void onAdCollapsed(MaxAd ad) {

                            Log.d(TAG, "intad_part_applovin: onAdCollapsed");
                        }

                        @Override
                        public void onAdLoaded(MaxAd ad) {
                            Log.d(TAG, "intad_part_applovin: loaded");
                            FbEvent.FirebaseAdEvent("native", "applovin", "loaded");
                            // The success state is set before loadSuccess is called, so the
                            // listener can already read it.
                            setLoadSuccess(true);
                            if(loadListener != null){
                                loadListener.loadSuccess();
                            }
                            // Clears the earlier content, such as a previous ad or cover, so that
                            // only this ad view and possibly a new cover remain.
                            viewGroup.removeAllViews();
                            viewGroup.setVisibility(View.VISIBLE);
                            viewGroup.addView(adView);

                            // The static helpers call the private methods, which also records
                            // lastNetworkName for this ad.
                            if(shouldShowCoverView(NativeAdPartApplovin.this, ad)) {
                                triggerAddCoverView(NativeAdPartApplovin.this);
                            }
                        }

                        @Override
                        public void onAdLoadFailed(String s, MaxError maxError) {
                            Log.d(TAG, TextHelpers.startBuilder("intad_part_applovin: loadError:").append(maxError.getAdLoadFailureInfo()).toString());
                            // Failure is reported only through loadFailed. NativeAdQueueload
                            // responds to it by trying its next part.
                            setLoadFailed(true);
                            if(loadListener != null){
                                loadListener.loadFailed();
                            }
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                            Log.d(TAG, "intad_part_applovin: onAdDisplayFailed");
                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {
                            Log.d(TAG, "intad_part_applovin: showed");
                            FbEvent.FirebaseAdEvent("native", "applovin", "show");
                        }



                        @Override
                        public void onAdHidden(MaxAd ad) {
                            Log.d(TAG, "intad_part_applovin: onAdHidden");

                            // Once the ad is hidden the container is left empty but still visible.
                            viewGroup.removeAllViews();
                        }



                        @Override
                        public void onAdClicked(MaxAd ad) {
                            Log.d(TAG, "intad_part_applovin: onAdClicked");

                            // Whether the ad disappears at once on a click depends on the dismiss
                            // config.
                            if(shouldDismissWhenClose()) {
                                viewGroup.removeAllViews();
                            }
                            // After one second, onClicked fires only if a show listener is set and
                            // the reload config is positive. The queue handles onClicked by
                            // restarting from its first part.
                            viewGroup.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(showListener != null && shouldReloadWhenClose()){
                                        showListener.onClicked();

                                    }
                                }
                            }, 1000);
                        }
                    });

                    Log.d(TAG, "intad_part_applovin: request");
                    // The request event is reported right after the request is started, not when
                    // it finishes.
                    adView.loadAd();
                    FbEvent.FirebaseAdEvent("native", "applovin", "request");
                }

            }
        });

    }

    @Override
    public void setOnIntAdLoadListener(onIntAdLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public void showAd(onIntAdShowListener listener) {
        // Showing only stores the listener, because the ad is already put in the container when it
        // loads.
        this.showListener = listener;
    }

    @Override
    public String getClassname() {
        return "applovin_native";
    }

    @Override
    public int getShowPriority() {
        return 1;
    }

    @Override
    public boolean initallow() {
        return true;
    }

    /**
     * These static wrappers expose private state and steps to callers outside the instance.
     */
    public static boolean shouldShowCoverView(NativeAdPartApplovin nativeAdPartApplovin, MaxAd ad) {
        return nativeAdPartApplovin.isShowCoverViewApplovin(ad);
    }

    public static void triggerAddCoverView(NativeAdPartApplovin nativeAdPartApplovin) {
        nativeAdPartApplovin.addCoverView();
    }

    public static MaxAdView getAdView(NativeAdPartApplovin nativeAdPartApplovin) {
        return nativeAdPartApplovin.adView;
    }

    public static ViewGroup getViewGroup(NativeAdPartApplovin nativeAdPartApplovin) {
        return nativeAdPartApplovin.viewGroup;
    }
}
