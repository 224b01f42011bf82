/*
 * Loads one AdMob native ad through the Google Mobile Ads AdLoader and shows it in the supplied
 * container. loadAd builds the loader with its listeners and posts the request to the main thread.
 * On success it tells the load listener, then inflates and fills the native ad layout and replaces
 * the container's children with it, adding a temporary cover view when a Facebook mediation
 * adapter served the ad. Failures go to the load listener, and a click may clear the container and
 * later notify the show listener, depending on remote settings looked up under "admob_native".
 */
package com.quaverel.videomaker.levelpart.native_ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.levelpart.FbEvent;
import com.miribex.levelad.LevelTestGroupUtils;

public class NativeAdPartAdmob extends INativeAd {
    private Context mContext;
    private ViewGroup viewGroup;
    private String pid;
    private static final String TAG = "partadmobnative";
    public String mediationAdapterName;
    private NativeAd nativeAd;

    /**
     * initallow always returns true, so loading is allowed from construction on.
     */
    public NativeAdPartAdmob(Context mContext, String pid, ViewGroup viewGroup) {
        mediationAdapterName= "";
        this.mContext = mContext;
        this.pid = pid;
        this.viewGroup = viewGroup;
        setAllowedLoad(initallow());
    }



    private void addCoverView() {
        // The configured delay is in seconds, so a value of 3 gives a 3000 ms wait. The cover is
        // appended after the ad view and is hidden with GONE rather than removed.
        int secondDelay = LevelTestGroupUtils.getNativeConfig("admobzj_coverview_delay_time");
        final FrameLayout goneview = (FrameLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.native_ad_layout_admob_coverview, null);
        this.viewGroup.addView(goneview);
        viewGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                goneview.setVisibility(View.GONE);
            }
        },secondDelay * 1000);
    }

    private boolean isShowCoverViewApplovin(NativeAd nad) {
        // Stores the adapter class name in mediationAdapterName as a side effect; only the two
        // Facebook adapter names return true, and a null name returns false.
        mediationAdapterName = nad.getResponseInfo().getMediationAdapterClassName();
        if(mediationAdapterName != null){
            if(mediationAdapterName.equals("FacebookMediationAdapter") || mediationAdapterName.equals("FacebookAdapter")){
                return true;
            }
        }
        return false;
    }

    @Override
    public int getTimeoutSeconds() {
        // Comes from remote config keyed by "admob_native" and replaces the 35-second default used
        // by setupTimeOut.
        int timeOutTime = LevelTestGroupUtils.getOverTime(mContext, getClassname());
        Log.d(TAG, "getTimeOutTime: " + timeOutTime);
        return timeOutTime;
    }

    @Override
    public void dispose() {
        // Clearing the field makes a second dispose do nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public boolean shouldDismissWhenClose(){
        // Any positive configured value enables clearing on click, while zero or negative disables
        // it; the value is read on each click.
        int shouldDismissWhenDismiss = LevelTestGroupUtils.getDismissWhenClose(mContext, getClassname());
        return shouldDismissWhenDismiss > 0;
    }
    public boolean shouldReloadWhenClose(){
        // Positive enables the delayed onClicked call, while zero or negative disables it.
        int shouldReloadWhenDismiss = LevelTestGroupUtils.getReloadWhenClose(mContext, getClassname());
        return shouldReloadWhenDismiss > 0;
    }

    @Override
    public void loadAd() {
        // When loading is not allowed the request is skipped, and no listener is told.
        if (!allowedLoad()) return;
        AdLoader.Builder builder = new AdLoader.Builder(mContext, pid);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nad) {
                // The earlier ad is destroyed before the new one takes its place, so one loaded ad
                // is held.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                Log.d(TAG, "intad_part_admob: loaded");
                FbEvent.FirebaseAdEvent("native", "admob", "loaded");
                // The load listener is told before the ad is stored and drawn, so at that point
                // the container still holds its old children.
                setLoadSuccess(true);
                if (loadListener != null) {
                    loadListener.loadSuccess();
                }

                NativeAdPartAdmob.this.nativeAd = nad;

                NativeAdView adView = (NativeAdView) LayoutInflater.from(mContext)
                        .inflate(R.layout.native_ad_layout_admob, null);
                populateUnifiedNativeAdView(nad, adView);
                // The container is cleared first, so an earlier ad or cover view is replaced
                // rather than stacked.
                viewGroup.removeAllViews();
                viewGroup.addView(adView);
                if (isShowCoverViewApplovin(nad)) {
                    addCoverView();
                }
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull final LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(TAG, "intad_part_admob: loadError:" + loadAdError.getMessage());
                // The failure is flagged and reported with no retry here.
                setLoadFailed(true);
                if (loadListener != null) {
                    loadListener.loadFailed();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.d(TAG, "onAdImpression: ");
                FbEvent.FirebaseAdEvent("native", "admob", "show");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(TAG, "onAdClosed: ");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.d(TAG, "onAdClicked: ");
                // The container is emptied at once when configured. The show listener is told one
                // second later, and only when the reload setting is positive and a listener was
                // given through showAd.
                if(shouldDismissWhenClose()){
                    viewGroup.removeAllViews();
                }
                viewGroup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(showListener != null && shouldReloadWhenClose()){
                            showListener.onClicked();
                        }
                    }
                },1000);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d(TAG, "onAdOpened: ");
            }
        }).build();

        // Posting to the main looper lets loadAd be called from any thread while the request
        // itself is made on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "intad_part_admob: request");
                FbEvent.FirebaseAdEvent("native", "admob", "request");
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    @Override
    public void setOnIntAdLoadListener(onIntAdLoadListener adLoadListener) {
        this.loadListener = adLoadListener;
    }

    @Override
    public void showAd(onIntAdShowListener showAdListener) {
        this.showListener = showAdListener;
    }

    @Override
    public String getClassname() {
        return "admob_native";
    }

    @Override
    public int getShowPriority() {
        return 1;
    }

    @Override
    public boolean initallow() {
        return true;
    }


    private void populateUnifiedNativeAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView adView) {
        // Asset views are registered before their contents are set, and setNativeAd comes last,
        // after every asset is filled.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing body or call to action becomes INVISIBLE and keeps its space, while a missing
        // icon becomes GONE and takes none.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }
}
