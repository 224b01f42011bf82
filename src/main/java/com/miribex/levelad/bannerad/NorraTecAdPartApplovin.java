/*
 * Wraps an AppLovin MAX banner view behind the NorraTecBannerAd contract. loadAd rebuilds the view
 * with auto-refresh paused and reports only the outcome before the first successful load. showAd
 * moves the loaded view into the caller's container and only then starts auto-refresh. adLoaded
 * marks a loaded ad not yet shown, while wasLoaded keeps refresh loads after the first success
 * from reaching the load listener again.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Date;

public class NorraTecAdPartApplovin extends NorraTecBannerAd {


    public MaxAdView adView;
    public String logTag="NorraTecAdPartApplovin";


    /**
     * Set by every onAdLoaded, including refresh loads after the view is shown, and cleared by
     * loadAd and by each showAd.
     */
    public boolean adLoaded=false;


    /**
     * Reset by each loadAd, so loadSuccess fires at most once per load.
     */
    public boolean wasLoaded=false;


    public NorraTecAdPartApplovin(String adId){
        this.adUnitId=adId;
    }


    @Override
    public void destory() {
        if (adView != null) {
            adView.destroy();
        }
        adView=null;
    }

    @Override
    public void loadAd(Activity activity, OnBannerAdLoadListener loadListener) {
        adLoaded=false;
        wasLoaded=false;

        // The previous view is destroyed before the new one replaces it, so each call leaves at
        // most one live MaxAdView per instance.
        destory();
        // Create the adView
        adView = new MaxAdView(adUnitId, activity );
        adView.setRevenueListener( new MaxAdRevenueListener()
        {
            @Override
            public void onAdRevenuePaid(final MaxAd ad)
            {
                double revenue = ad.getRevenue();
            }

        } );
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.v(logTag,"onAdLoaded");
                adLoaded=true;
                Date nowDate = new Date();
                if(!wasLoaded){
                    // Auto-refresh is paused again after the first load, so no refresh load runs
                    // before showAd attaches the view.
                    adView.stopAutoRefresh();
                    if(loadListener!=null){
                        loadListener.loadSuccess(NorraTecAdPartApplovin.this);
                    }
                }
                wasLoaded=true;
                Log.v(logTag,"onAdLoaded "+nowDate.getTime() );
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // Like a success, only a failure of the first load is reported.
                Log.v(logTag,"onAdLoadFailed");
                if(!wasLoaded && loadListener!=null){
                    loadListener.loadFailed(NorraTecAdPartApplovin.this, 0);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.v(logTag,"onAdDisplayFailed");
            }


            @Override public void onAdClicked(final MaxAd ad) {
                Log.v(logTag,"onAdClicked");
            }

            @Override public void onAdDisplayed(final MaxAd ad) {
                Log.v(logTag,"onAdDisplayed");
            }

            @Override public void onAdHidden(final MaxAd ad) {
                Log.v(logTag,"onAdHidden");
            }

            @Override public void onAdCollapsed(final MaxAd ad) { Log.v(logTag,"onAdCollapsed");}

            @Override public void onAdExpanded(final MaxAd ad) {
                Log.v(logTag,"onAdExpanded");
            }

        } );

        // Calculate the height of the ad
        final int heightPx = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight() );
        // The adaptive banner height is converted from dp to pixels and used as a fixed height,
        // while the width fills the parent.
        adView.setLayoutParams(new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, heightPx) );
        adView.setExtraParameter( "adaptive_banner", "true" );

        // Auto-refresh stays off until showAd starts it.
        adView.stopAutoRefresh();
        adView.loadAd();

    }

    @Override
    public void showAd(Activity activity, ViewGroup viewGroup, OnBannerAdShowListener listener) {
        if (adView != null&&adLoaded) {
            // The target container is emptied first. If the view still sits in another parent,
            // that parent loses all its children, not just this view, so addView gets a detached
            // view. Any exception here, such as a parent that is not a ViewGroup, is swallowed.
            viewGroup.removeAllViews();

            try {
                ViewGroup contentGroup = (ViewGroup) adView.getParent();
                if(contentGroup!=null&&contentGroup.getChildCount()>0){
                    contentGroup.removeAllViews();
                }
            }catch (Exception e){
            }

            viewGroup.addView(adView);
            // Refresh loads that follow call onAdLoaded again, which sets adLoaded to true without
            // notifying the load listener.
            adView.startAutoRefresh();
            if(listener!=null){
                listener.onAdShowed(this);
            }
        } else if(listener!=null){
            listener.onAdShowFail(this);
        }
        // Cleared after every call, so a second showAd with no new load reports onAdShowFail.
        adLoaded=false;
    }

    @Override
    public void startAutoRefresh() {
        // Null-guarded, so these calls do nothing before the first loadAd and after destory.
        if (adView != null) {
            adView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        if (adView != null) {
            adView.stopAutoRefresh();
        }
    }


}
