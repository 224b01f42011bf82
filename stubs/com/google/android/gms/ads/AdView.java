// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not served on Maven Central: only the
// members this app calls; loads are answered by adstandin.AdNetwork on this machine.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import adstandin.AdNetwork;

/** Banner view: on a fill it shows a placeholder banner and reports onAdLoaded and, once shown, onAdImpression. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        AdNetwork.request(adUnitId, filled -> {
            if (destroyed) {
                return;
            }
            if (!filled) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(LoadAdError.noFill());
                }
                return;
            }
            responseInfo = ResponseInfo.admob();
            removeAllViews();
            View banner = AdNetwork.placeholder(getContext(), "Ad banner");
            banner.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                }
            });
            // When no ad size was set, the banner wraps its content here, whereas the Mobile Ads
            // SDK requires the ad size and unit ID before loadAd and throws without them.
            int h = adSize == null ? ViewGroup.LayoutParams.WRAP_CONTENT : adSize.getHeightInPixels(getContext());
            addView(banner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (responseInfo != null && adListener != null) {
            adListener.onAdImpression();
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
