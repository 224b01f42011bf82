/*
 * Wraps an AppLovin MAX native ad unit behind the INativeAd contract. loadAd builds a fresh
 * MaxNativeAdLoader for the unit held in adType. Its listener records the loaded MaxAd and sets
 * the success or failure flag before telling the caller. showAd needs a loaded ad: it inflates a
 * view from the caller's layout through a binder, renders the ad into it, places it in the
 * container and logs an analytics event. The loader and the loaded ad are shared state that
 * destroyLoader releases together, both on dispose and at the start of every new load.
 */
package com.miribex.levelad.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.miribex.adlib.R;
import com.miribex.utils.AdFirebaseEvent;

public class NorraTecNativeAdPartApplovin extends INativeAd {
    /**
     * Created anew by each loadAd; null before the first load and after dispose.
     */
    private MaxNativeAdLoader nativeAdLoader;
    /**
     * The ad from the latest successful load; showAd needs it non-null.
     */
    private MaxAd mLoadedNativeAd;

    /**
     * Context from the last loadAd, used to build the ad view; when it is null, the activity's
     * application context is used instead.
     */
    private Context mContext;

    /**
     * The unit id is stored in adType, which loadAd hands to the loader.
     */
    public NorraTecNativeAdPartApplovin(String adUnit) {
        this.adType = adUnit;
    }

    @Override
    public void setOnIntAdLoadListener(onIntAdLoadListener loadListener) {

    }

    @Override
    public boolean initallow() {
        return false;
    }

    @Override
    public String getClassname() {
        return null;
    }

    @Override
    public int getShowPriority() {
        return 0;
    }

    @Override
    public void dispose() {
        destroyLoader();
    }

    /**
     * The loaded ad is destroyed through its loader before the loader itself. Both fields are
     * cleared even when the loader was already null, so a later showAd reports onAdNull.
     */
    private void destroyLoader() {
        if (nativeAdLoader != null) {
            if (mLoadedNativeAd != null) {
                nativeAdLoader.destroy(mLoadedNativeAd);
            }
            nativeAdLoader.destroy();
        }
        nativeAdLoader = null;
        mLoadedNativeAd = null;
    }

    @Override
    public void loadAd(Context context, final onIntAdLoadListener loadListener) {
        mContext = context;
        this.loadListener = loadListener;
        // Both flags are cleared so a status left from an earlier load is not read as the result
        // of this one.
        setLoadSuccess(false);
        setLoadFailed(false);
        // Drops any previous loader and ad before replacing them, so an older ad can no longer be
        // shown.
        destroyLoader();
        nativeAdLoader = new MaxNativeAdLoader(adType, context);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
                super.onNativeAdLoaded(maxNativeAdView, maxAd);
                mLoadedNativeAd = maxAd;
                setLoadSuccess(true);
                if (loadListener != null) {
                    loadListener.loadSuccess(NorraTecNativeAdPartApplovin.this);
                }
            }

            @Override
            public void onNativeAdLoadFailed(String s, MaxError maxError) {
                super.onNativeAdLoadFailed(s, maxError);
                setLoadFailed(true);
                if (loadListener != null) {
                    // The MaxError is not passed on; the listener always receives 0 as the code.
                    loadListener.loadFailed(NorraTecNativeAdPartApplovin.this, 0);
                }
            }

            @Override
            public void onNativeAdClicked(MaxAd maxAd) {
                super.onNativeAdClicked(maxAd);
            }
        });

        nativeAdLoader.loadAd();
    }

    @Override
    public boolean allowedLoad() {
        return true;
    }

    @Override
    public void showAd(onIntAdShowListener showListener) {

    }

    @Override
    public void showAd(Activity activity, ViewGroup adContainer, int layoutId, onIntAdShowListener showListener) {
        // A null loader means loadAd was never called; a null ad means no load has succeeded yet.
        if(nativeAdLoader==null || mLoadedNativeAd==null){
            if(showListener != null){
                showListener.onAdNull();
            }
            return;
        }
        MaxNativeAdView maxNativeAdView = populateUnifiedNativeAdView(activity, layoutId);
        if (maxNativeAdView != null) {
            nativeAdLoader.render(maxNativeAdView, mLoadedNativeAd);
            // Earlier content of the container is removed first so only this ad's view remains in
            // it.
            adContainer.removeAllViews();
            adContainer.addView(maxNativeAdView);
            if (showListener != null) {
                // onAdImpressing fires once the view is in the container, before the analytics
                // event is logged.
                showListener.onAdImpressing();
            }
            try{
                if(mContext==null)
                    mContext = activity.getApplicationContext();
            }catch (Exception ex){}
            AdFirebaseEvent.logMaxAdEvent(mContext, mLoadedNativeAd);
        }
    }


    private MaxNativeAdView populateUnifiedNativeAdView(Activity activity, int layoutId) {
        // The layout given by layoutId must contain views with these ids; the binder maps the ad's
        // title, body, icon, media and call-to-action onto them.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.ad_headline)
                .setBodyTextViewId(R.id.ad_body)
                .setIconImageViewId(R.id.ad_app_icon)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setCallToActionButtonId(R.id.ad_call_to_action)
                .build();
        try{
            if(mContext==null)
                mContext = activity.getApplicationContext();
        }catch (Exception ex){}
        // The view is built with the context kept from loadAd when there is one, not with the
        // activity.
        return new MaxNativeAdView(binder, mContext);
    }
}
