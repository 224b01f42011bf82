// Stand-in for the AppLovin MAX SDK (com.applovin), not served on Maven Central: only the members this
// app calls; loads are answered by adstandin.AdNetwork on this machine.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.StandInMaxAd;

import adstandin.AdNetwork;

/** Loads a native ad with placeholder assets; render() puts them into the app's view. */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetwork.request(adUnitId, filled -> {
            if (listener == null || destroyed) {
                return;
            }
            if (filled) {
                listener.onNativeAdLoaded(null, new StandInMaxAd(adUnitId, MaxAdFormat.NATIVE));
            } else {
                listener.onNativeAdLoadFailed(adUnitId, StandInMaxAd.noFill(adUnitId));
            }
        });
    }

    /**
     * Fills the bound views with fixed placeholder text, a plain colour and a placeholder media
     * box, whatever the ad. The MAX SDK puts the loaded ad's own title, body, icon, media and call
     * to action into them.
     */
    public boolean render(MaxNativeAdView view, final MaxAd ad) {
        if (view == null || ad == null) {
            return false;
        }
        MaxNativeAdViewBinder b = view.binder;
        View title = view.find(b.titleTextViewId);
        if (title instanceof TextView) {
            ((TextView) title).setText("Ad");
        }
        View body = view.find(b.bodyTextViewId);
        if (body instanceof TextView) {
            ((TextView) body).setText("Sponsored");
        }
        View icon = view.find(b.iconImageViewId);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.rgb(0xF9, 0xA8, 0x25)));
        }
        View media = view.find(b.mediaContentViewGroupId);
        if (media instanceof ViewGroup) {
            ((ViewGroup) media).removeAllViews();
            ((ViewGroup) media).addView(AdNetwork.placeholder(view.getContext(), "Ad media"));
        }
        View cta = view.find(b.callToActionButtonId);
        if (cta instanceof TextView) {
            ((TextView) cta).setText("Open");
        }
        if (cta != null) {
            cta.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onNativeAdClicked(ad);
                }
            });
        }
        return true;
    }

    /** Frees a loaded ad; the stand-in's ads hold nothing. */
    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
    }
}
