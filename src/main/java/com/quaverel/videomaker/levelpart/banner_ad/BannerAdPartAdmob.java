/*
 * Loads an AdMob adaptive banner sized to the full screen width into a given container and reports
 * the result through BannerAd's load listener. loadAd creates the AdView on the caller's thread,
 * then posts the listener setup and the request to the main thread. onAdLoaded replaces the
 * container's children with the banner. When the serving adapter is a Facebook one, it also adds a
 * cover view that hides after a configured delay. When the ad is opened, per-class config decides
 * whether the container is cleared and whether the click listener is told one second later.
 */
package com.quaverel.videomaker.levelpart.banner_ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.text.TextHelpers;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.levelpart.FbEvent;
import com.miribex.levelad.LevelTestGroupUtils;

public class BannerAdPartAdmob extends BannerAd {
    private static final String TAG = "partadmobbanner";
    private Context mContext;
    /**
     * Filled in by isShowCoverView from the loaded ad's response info; empty until a load
     * succeeds.
     */
    public String mediationAdapterName = "";
    private String pid;
    private ViewGroup viewGroup;

    private AdView adView;

    public BannerAdPartAdmob(Context context, String pid, ViewGroup viewGroup) {
        this.mContext = context;
        this.pid = pid;

        this.viewGroup = viewGroup;
        setAllowedLoad(initallow());
    }


    private void addCoverView() {

        // Delay in seconds from banner config, turned into milliseconds below.
        int deleyTime = LevelTestGroupUtils.getBannerConfig("admobzj_coverview_delay_time");
        final FrameLayout coverView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.native_ad_layout_admob_coverview, null);
        // Added after the banner, so it follows the banner in the container's child order.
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

    private AdSize getAdSize() {
        // The width is passed in dp, the unit this AdMob size call takes.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, screenWidthDp(mContext));
    }

    private boolean isShowCoverView(AdView adView) {
        // Besides deciding, this stores the adapter class name in mediationAdapterName.
        mediationAdapterName = adView.getResponseInfo().getMediationAdapterClassName();
        return mediationAdapterName != null && (
                mediationAdapterName.equals("FacebookMediationAdapter") ||
                        mediationAdapterName.equals("FacebookAdapter"));
    }

    public static int px2dip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest dp: 1080 px at density 2.75 gives
        // 392.7, plus 0.5 is 393.2, truncated to 393.
        return (int) (px / scale + 0.5f);
    }

    public static int screenWidthDp(Context context) {
        // The whole display width is used, with no margin subtracted.
        float widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        float adWidthPixels = widthPixels;
        return px2dip(context, adWidthPixels);
    }


    @Override
    public int getTimeoutSeconds() {
        // Looked up under "admob_banner" in config, replacing the base default of 35 seconds.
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

        // Each call creates a new AdView and stores it in adView, which dispose later destroys.
        adView = new AdView(mContext);
        adView.setAdUnitId(pid);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // Captures this call's view so the posted task can tell whether a later loadAd or dispose
        // replaced adView first; if so, the task does nothing and this view is never requested.
        final AdView view = adView;

        // The listener setup and the request run on the main thread, so loadAd may be called from
        // any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adView != view) return;
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Log.d(TAG, "intad_part_admob: clicked");
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d(TAG, "intad_part_admob: loadError:" + loadAdError.getMessage());
                        // On failure, the flag is set and the listener is told; the container is
                        // left unchanged.
                        setLoadFailed(true);
                        if (loadListener != null) {
                            loadListener.loadFailed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Log.d(TAG, "intad_part_admob: showed");
                        FbEvent.FirebaseAdEvent("banner", "admob", "show");

                    }

                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, "intad_part_admob: loaded");
                        FbEvent.FirebaseAdEvent("banner", "admob", "loaded");
                        // The load listener is told before the banner is placed in the container.
                        setLoadSuccess(true);
                        if (loadListener != null) {
                            loadListener.loadSuccess();
                        }
                        // Clears any earlier banner or cover view, so the container holds only the
                        // new banner.
                        viewGroup.removeAllViews();
                        viewGroup.addView(adView);
                        if (isShowCoverView(adView)) {
                            addCoverView();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        // Depending on config, clears the container when the banner is opened.
                        // After one second, it tells showListener, but only if showAd set one and
                        // the reload config is on.
                        if (isDismissWhenClose()) {
                            viewGroup.removeAllViews();
                        }
                        viewGroup.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(showListener!=null && isReloadWhenClose()) {
                                    showListener.onClicked();
                                }
                            }
                        }, 1000);
                    }
                });

                Log.d(TAG, "intad_part_admob: request");
                FbEvent.FirebaseAdEvent("banner", "admob", "request");
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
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
        return "admob_banner";
    }

    @Override
    public int getShowPriority() {
        // Fixed priority, the same as the AppLovin banner's.
        return 1;
    }

    @Override
    public boolean initallow() {
        // Always true, so every AdMob banner may load.
        return true;
    }
}
