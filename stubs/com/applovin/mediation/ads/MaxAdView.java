// Stand-in for the AppLovin MAX SDK (com.applovin), not served on Maven Central: only the members this
// app calls; loads are answered by adstandin.AdNetwork on this machine.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.StandInMaxAd;

import adstandin.AdNetwork;

/** Banner or MREC view: on a fill it shows a placeholder and reports onAdLoaded, then onAdDisplayed once attached. */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    /**
     * Stored but never read. This stub never reloads a banner by itself, whereas the MAX SDK
     * refreshes a banner on a timer while auto-refresh is on.
     */
    private boolean autoRefresh = true;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.BANNER, activity);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * The key and value are ignored here. In the MAX SDK, extra parameters are passed on and
     * change how the banner view loads and behaves.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void loadAd() {
        AdNetwork.request(adUnitId, filled -> {
            if (destroyed) {
                return;
            }
            if (!filled) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, StandInMaxAd.noFill(adUnitId));
                }
                return;
            }
            loadedAd = new StandInMaxAd(adUnitId, format);
            removeAllViews();
            android.view.View ad = AdNetwork.placeholder(getContext(), format == MaxAdFormat.MREC ? "Ad (MREC)" : "Ad banner");
            ad.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(loadedAd);
                }
            });
            addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
            if (isAttachedToWindow()) {
                displayed();
            }
        });
    }

    private void displayed() {
        if (listener != null) {
            listener.onAdDisplayed(loadedAd);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(loadedAd);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadedAd != null && !destroyed) {
            displayed();
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
