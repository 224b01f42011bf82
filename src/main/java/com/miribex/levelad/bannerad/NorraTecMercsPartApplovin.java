/*
 * Wraps one AppLovin MAX ad view in the NorraTecBannerAd contract. loadAd builds a fresh view with
 * auto refresh held off. The view's listener sets adReady and reports to the caller's load
 * listener. showAd then moves the view into the given parent and starts refresh. adReady links the
 * two steps: a show succeeds only after onAdLoaded has set it, and every show attempt clears it.
 * After destory, showAd and the refresh methods do nothing with the view until loadAd runs again.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * AppLovin MAX MREC banner, 300x250 dp.
 */

public class NorraTecMercsPartApplovin extends  NorraTecBannerAd {
    /**
     * Replaced by a new view on every loadAd and set to null by destory; null makes showAd report
     * failure and the refresh methods do nothing.
     */
    private MaxAdView mAdView;
    /**
     * True from onAdLoaded until the next showAd or loadAd.
     */
    public boolean adReady = false;

    public NorraTecMercsPartApplovin(String id){
        // Stores the unit id in the inherited field that loadAd passes to each new view.
        this.adUnitId = id;
    }

    @Override
    public void destory() {
        if(mAdView!=null) {
            mAdView.destroy();
        }
        mAdView = null;
    }

    @Override
    public void loadAd(Activity activity, final OnBannerAdLoadListener loadListener) {
        // Cleared before the new load so showAd cannot attach a view whose load is still pending.
        adReady = false;
        mAdView= new MaxAdView(adUnitId, MaxAdFormat.MREC, activity);
        mAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // The flag is set before loadSuccess runs, so the listener may call showAd from
                // inside the callback; the wrapper is passed, not the SDK ad.
                adReady = true;
                if(loadListener!=null){
                    loadListener.loadSuccess(NorraTecMercsPartApplovin.this);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if(loadListener!=null){
                    // The SDK error is dropped; the listener always receives code 0.
                    loadListener.loadFailed(NorraTecMercsPartApplovin.this, 0);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });

        // Gives the view its own id so it does not clash with ids already in the parent layout.
        mAdView.setId(ViewCompat.generateViewId());

        // Converts 300 by 250 dp to pixels for this screen; at density 2.0 this gives 600 by 500
        // px.
        int widthPx = AppLovinSdkUtils.dpToPx( activity, 300 );
        int heightPx = AppLovinSdkUtils.dpToPx( activity, 250 );

        mAdView.setLayoutParams( new ConstraintLayout.LayoutParams( widthPx, heightPx ) );
        mAdView.setBackgroundColor(Color.BLACK);

        // Lets auto refresh be paused immediately; refresh starts only once the ad is shown.
        mAdView.setExtraParameter( "allow_pause_auto_refresh_immediately", "true" );
        // Stopped before loadAd so no refresh cycle starts while the view is not on screen.
        mAdView.stopAutoRefresh();
       mAdView.loadAd();

    }

    @Override
    public void showAd(Activity activity, ViewGroup parentView, OnBannerAdShowListener listener) {
        if(mAdView!=null && adReady){
            // The target is emptied first, so the ad ends up as the parent's only child.
            parentView.removeAllViews();

            // A view can have only one parent, and addView throws IllegalStateException otherwise;
            // note that every child of the old parent is removed, not just the ad.
            ViewGroup oldParent = (ViewGroup) mAdView.getParent();
            if( oldParent != null && oldParent.getChildCount() > 0 )
                oldParent.removeAllViews();
            parentView.addView( mAdView );
          // Refresh resumes only once the view is attached.
          mAdView.startAutoRefresh();
            if(listener!=null){
                listener.onAdShowed(this);
            }

        } else if(listener!=null){
            listener.onAdShowFail(this);
        }
        // Cleared even when nothing was attached, so a second showAd without a new load reports
        // onAdShowFail.
        adReady = false;
    }

    @Override
    public void startAutoRefresh() {
        if(mAdView!=null) {
            mAdView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        if(mAdView!=null) {
            mAdView.stopAutoRefresh();
        }
    }
}
