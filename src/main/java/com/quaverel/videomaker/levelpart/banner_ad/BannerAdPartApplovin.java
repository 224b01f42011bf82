/*
 * Loads an AppLovin MAX adaptive banner into a given container and reports the result through
 * BannerAd's load listener. loadAd casts the stored context to Activity to build the view and to
 * size it, so the context must be an Activity. On load, the container is made visible and its
 * children are replaced with the banner; a cover view is added for Facebook networks and hides
 * after a configured delay. When the banner is hidden, the same view loads again. When it is
 * clicked, per-class config decides whether to clear the container and whether to tell the click
 * listener one second later.
 */
package com.quaverel.videomaker.levelpart.banner_ad;

import android.app.Activity;
import android.content.Context;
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
import com.google.android.gms.ads.AdSize;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.levelpart.FbEvent;
import com.miribex.levelad.LevelTestGroupUtils;

public class BannerAdPartApplovin extends BannerAd {
    private static final String TAG = "partapplovinbanner";
    private Context mContext;
    public String mediationAdapterName = "";
    private String pid;
    private AdSize adSize;

    private MaxAdView adView;
    private String partname;
    private ViewGroup viewGroup;

    public BannerAdPartApplovin(Context context, String pid, ViewGroup viewGroup) {
        this.mContext = context;
        this.pid = pid;

        this.viewGroup = viewGroup;
        setAllowedLoad(initallow());
    }

    private void addCoverView() {
        // Delay in seconds from the MAX banner config key, turned into milliseconds below.
        int deleyTime = LevelTestGroupUtils.getBannerConfig("maxzj_coverview_delay_time");
        // Reuses the AdMob cover layout. It is added after the banner, so it follows the banner in
        // the container's child order.
        final FrameLayout coverView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.native_ad_layout_admob_coverview, null);
        viewGroup.addView(coverView);
        viewGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hidden with GONE rather than removed, so it stays in the container until the
                // next removeAllViews.
                coverView.setVisibility(View.GONE);
            }
        }, deleyTime * 1000);
    }

    private boolean isShowCoverViewApploven(MaxAd adView) {
        // Besides deciding, this stores the network name in mediationAdapterName. The first two
        // names match in any case, while "FACEBOOK_MEDIATE" must match exactly.
        mediationAdapterName = adView.getNetworkName();
        return mediationAdapterName != null && (
                mediationAdapterName.equalsIgnoreCase("FACEBOOK") ||
                        mediationAdapterName.equalsIgnoreCase("FACEBOOK_NETWORK") ||
                        mediationAdapterName.equals("FACEBOOK_MEDIATE"));
    }

    @Override
    public int getTimeoutSeconds() {
        // Looked up under "applovin_banner" in config, replacing the base default of 35 seconds.
        int overTime = LevelTestGroupUtils.getOverTime(mContext, getClassname());
        TextHelpers.logDebugInt("getTimeOutTime: ", overTime, TAG);
        return overTime;
    }

    @Override
    public void dispose() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public boolean isDismissWhenClose() {
        // A config value above zero turns the behaviour on; zero or below turns it off.
        return LevelTestGroupUtils.getDismissWhenClose(mContext, getClassname()) > 0;
    }

    public boolean isReloadWhenClose() {
        return LevelTestGroupUtils.getReloadWhenClose(mContext, getClassname()) > 0;
    }

    @Override
    public void loadAd() {
        if (!allowedLoad()) return;

        // The cast throws ClassCastException when the context is not an Activity.
        adView = new MaxAdView(pid, (Activity) mContext);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The adaptive banner height in dp for this activity is converted to pixels for the layout
        // params, while the width fills the parent.
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize((Activity) mContext).getHeight();

        int heightPx = AppLovinSdkUtils.dpToPx(((Activity) mContext), heightDp);
        adView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));

        // Asks MAX for an adaptive banner, matching the adaptive height used for the layout params
        // above.
        adView.setExtraParameter("adaptive_banner", "true");
        if (adView != null) {
            // The listener is set before loadAd, so the first load's callbacks reach it.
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
                    FbEvent.FirebaseAdEvent("banner", "applovin", "loaded");
                    // The load listener is told before the banner is placed in the container.
                    setLoadSuccess(true);
                    if (loadListener != null) {
                        loadListener.loadSuccess();
                    }

                    viewGroup.removeAllViews();
                    // The container is made visible before the banner is added, so a container
                    // hidden earlier shows the new banner.
                    viewGroup.setVisibility(View.VISIBLE);
                    viewGroup.addView(adView);

                    if (isShowCoverViewApploven(ad)) {
                        addCoverView();
                    }

                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.d(TAG, "intad_part_applovin: loadError:" + error.getAdLoadFailureInfo());
                    // On failure, the flag is set and the listener is told; the container is left
                    // unchanged.
                    setLoadFailed(true);
                    if (loadListener != null) {
                        loadListener.loadFailed();
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.d(TAG, "intad_part_applovin: showed");
                    FbEvent.FirebaseAdEvent("banner", "applovin", "show");

                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.d(TAG, "intad_part_applovin: onAdHidden");
                    // Requests a new ad into the same view, so the banner refreshes after being
                    // hidden without going through loadAd again.
                    adView.loadAd();
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.d(TAG, "intad_part_applovin: onAdClicked");
                    // Here the clear-and-notify step runs on click, whereas the AdMob banner runs
                    // it on open. After one second, showListener is told, but only if showAd set
                    // one and the reload config is on.
                    if (isDismissWhenClose()) {
                        viewGroup.removeAllViews();
                    }
                    viewGroup.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (showListener != null && isReloadWhenClose()) {
                                showListener.onClicked();
                            }
                        }
                    }, 1000);

                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.d(TAG, "intad_part_applovin: onAdDisplayFailed");
                }
            });

            Log.d(TAG, "intad_part_applovin: request");
            FbEvent.FirebaseAdEvent("banner", "applovin", "request");
            adView.loadAd();
        }
    }

    @Override
    public void setOnIntAdLoadListener(onIntAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void showAd(onIntAdShowListener showListener) {
        // Displays nothing; it only stores the click listener. The banner appears in onAdLoaded.
        this.showListener = showListener;
    }

    @Override
    public String getClassname() {
        return "applovin_banner";
    }

    @Override
    public int getShowPriority() {
        // Fixed priority, the same as the AdMob banner's.
        return 1;
    }

    @Override
    public boolean initallow() {
        // Always true, so every AppLovin banner may load.
        return true;
    }
}
