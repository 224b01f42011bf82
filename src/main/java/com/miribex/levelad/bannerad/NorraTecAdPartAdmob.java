package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Banner shown through an AdMob AdView. loadAd sets adLoaded back to false, so it is true only
 * once the latest load has succeeded.
 */
public class NorraTecAdPartAdmob extends NorraTecBannerAd {

    private AdView mAdView;

    public boolean adLoaded= false;

    public NorraTecAdPartAdmob(String adId){
        this.adUnitId=adId;
    }



    private AdSize getAdSize(Context context) {
        // Determine the screen width to use for the ad width.
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to dp, rounding to the nearest whole dp. For
        // example, 1080 px at density 2.75 is 392.7 dp, which becomes 393.
        int adWidth = (int) (widthPixels / density+0.5f);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    @Override
    public void destory() {
        // Destroy the AdView.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Cleared after destroy so that showAd skips adding a view, and so that getAdView returns
        // null from then on.
        mAdView=null;
    }

    @Override
    public void loadAd(Activity activity, OnBannerAdLoadListener loadListener) {
        // The view is built on the application context, not the activity.
        destory();
        adLoaded=false;
        mAdView = new AdView(activity.getApplicationContext());

        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdSize(getAdSize(activity.getApplicationContext()));

        // Set an AdListener to listen to events such as ad load completion or failure, then load on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // The listener is attached and the request issued on the main looper. getAdView reads
        // mAdView when the runnable runs, not when it is posted, so the result reflects whatever
        // happened to mAdView in between.
        handler.post(new Runnable(){
            public void run(){
                if(getAdView(NorraTecAdPartAdmob.this)==null){ return; }
                getAdView(NorraTecAdPartAdmob.this).setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        // Code to be executed when an ad request fails.
                        super.onAdFailedToLoad(adError);
                        if(loadListener!=null){
                            // Every failure is reported with code 0, whatever adError holds.
                            loadListener.loadFailed(NorraTecAdPartAdmob.this,0);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // Code to be executed when an impression is recorded
                        // for an ad.
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        adLoaded=true;
                        if(loadListener!=null){
                            loadListener.loadSuccess(NorraTecAdPartAdmob.this);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdClicked() {
                        // Code to be executed when the user clicks on an ad.
                        super.onAdClicked();
                    }
                });

                getAdView(NorraTecAdPartAdmob.this).loadAd(new AdRequest.Builder().build());
            }
        });

    }

    @Override
    public void showAd(Activity activity, ViewGroup viewGroup, OnBannerAdShowListener listener) {
        // Without a loaded ad the caller gets onAdShowFail, and the container is left untouched.
        if(!adLoaded){
            if(listener!=null){
                listener.onAdShowFail(this);
            }
            return;
        }
        if (mAdView != null&&adLoaded) {
            viewGroup.removeAllViews();

            try {
                // A View can have only one parent, so the ad's old parent is emptied completely,
                // including any other children, before the re-add. Any exception from this step is
                // ignored.
                ViewGroup contentGroup = (ViewGroup) mAdView.getParent();
                if(contentGroup!=null&&contentGroup.getChildCount()>0){
                    contentGroup.removeAllViews();
                }
            }catch (Exception e){
            }

            viewGroup.addView(mAdView);
            if(listener!=null){
                listener.onAdShowed(this);
            }
        }
    }

    /**
     * AdMob handles refresh itself, so both refresh hooks do nothing here.
     */
    @Override
    public void startAutoRefresh() {
    }

    @Override
    public void stopAutoRefresh() {
    }

    /**
     * Returns the current field, which is null before loadAd and after destory.
     */
    public static AdView getAdView(NorraTecAdPartAdmob norraTecAdPartAdmob) {
        return norraTecAdPartAdmob.mAdView;
    }
}
