/*
 * Shows one Google Mobile Ads native ad inside a FrameLayout that is inflated from a layout the
 * caller supplies, and serves it through the AdmobNativeAd interface. loadNativeAd first looks in
 * a static cache, shared by every instance, for an entry under the oid. An entry younger than 30
 * minutes that is not marked shown is bound straight into the views; otherwise an AdLoader request
 * is built for that oid. On success the ad is bound by populateNativeAdView, wrapped in a new
 * AdmobNativeAdInfo stamped with the current time, stored back in the cache, and the listener is
 * told. The static accessors at the bottom are how the anonymous callbacks reach this instance's
 * private fields.
 */
package com.quaverel.videomaker.ad.na;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.quaverel.videomaker.R;

import java.util.Date;

public class view_admob_native_view extends FrameLayout implements AdmobNativeAd {
    private static final String TAG = "admobAdActivity";
    /**
     * Default oid, which the constructor always overwrites. The oid is both the ad unit id given
     * to AdLoader.Builder and the key into the shared cache.
     */
    private String mOid = "home_top_native";
    private NativeAdView adView;
    private Context mContext;
    private MediaView mediaView;
    private TextView titleView;
    private ImageView iconView;
    private TextView descView;
    private ImageView bigImgView;
    private TextView btnView;

    private Bitmap iconBitmap;
    private Bitmap creativeBitmap;

    private FrameLayout mask_layout;

    private AdmobNativeAdInfo mAdmobAdInfo;

    private AdmobNativeAdListener mLoadListener;

    /**
     * Created by the first loadNativeAd call and shared by all instances, so an entry cached by
     * one view can be picked up by another view with the same oid.
     */
    private static AdmobNativeCacheUtils sAdmobCache;

    private Handler handler = new Handler();

    /**
     * Milliseconds that the mask layout stays up after an ad is bound; 0 or less means no mask.
     */
    private int maskTime = 0;

    private int mLayoutId;

    /**
     * Guards initView so the layout is inflated into this view at most once.
     */
    private boolean viewHasInflated = false;

    /**
     * Set true once an ad is bound, either from the cache or from a new load. The AdListener's
     * onAdLoaded reads it to avoid notifying the listener twice.
     */
    public boolean adLoaded = false;

    /**
     * layoutId must contain the ids looked up in initView, with R.id.admob_view as a NativeAdView
     * and R.id.mask_layout as a FrameLayout. Inflation happens here, so the views exist before any
     * load.
     */
    public view_admob_native_view(Context context , String oid , int layoutId, int maskTime) {
        super(context);

        mContext = context;
        setOid(oid);
        mLayoutId = layoutId;

        this.maskTime = maskTime;
        initView(layoutId);
    }
    private void initView(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null && !viewHasInflated) {
            inflater.inflate(layoutId, this, true);
            viewHasInflated = true;
        }
        // These lookups run even when inflation was skipped. A layout missing one of these ids
        // leaves that field null, and later use of it throws.
        adView = (NativeAdView) findViewById(R.id.admob_view);


        mediaView = (MediaView) findViewById(R.id.am_media);

        titleView = (TextView) findViewById(R.id.card_name);

        iconView = (ImageView) findViewById(R.id.card_icon);
        descView = (TextView) findViewById(R.id.card__des);
        bigImgView = (ImageView) findViewById(R.id.card_image);
        btnView = (TextView) findViewById(R.id.card_btn);

        mask_layout = (FrameLayout) findViewById(R.id.mask_layout);
    }

    /**
     * Each asset is bound and registered with the NativeAdView only if the ad supplies it, so a
     * missing asset keeps whatever the layout showed. setNativeAd is called after the asset views
     * are registered. Any exception is swallowed, which can leave the view partly filled.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        try{
            if(nativeAd.getHeadline() != null){
                titleView.setText(nativeAd.getHeadline());
                nativeAdView.setHeadlineView(titleView);
            }

            if(nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null){
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeAdView.setIconView(iconView);
            }

            if(nativeAd.getBody() != null){
                descView.setText(nativeAd.getBody());
                nativeAdView.setBodyView(descView);
            }

            // When there is at least one image, the first one is shown in the ImageView and the
            // MediaView is hidden. With no images, the MediaView keeps the visibility set by the
            // layout.
            if(nativeAd.getImages() != null && nativeAd.getImages().size() > 0){
                bigImgView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
                bigImgView.setVisibility(View.VISIBLE);
                mediaView.setVisibility(View.GONE);

                nativeAdView.setImageView(bigImgView);
            }

            if(nativeAd.getCallToAction() != null){
                btnView.setText(nativeAd.getCallToAction());
                nativeAdView.setCallToActionView(btnView);
            }

            nativeAdView.setNativeAd(nativeAd);

            // A positive maskTime shows the mask and consumes every touch that lands on it until
            // the delayed runnable hides it. For example, a maskTime of 2000 keeps it up for two
            // seconds.
            if(maskTime > 0){
                mask_layout.setVisibility(VISIBLE);
                mask_layout.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMaskLayout(view_admob_native_view.this).setVisibility(View.GONE);
                    }
                } , maskTime);
            }else{
                // Clearing the listener and hiding the mask undoes a mask left over from an
                // earlier bind of this view.
                mask_layout.setOnTouchListener(null);
                mask_layout.setVisibility(View.GONE);
            }
        }catch (Exception ignored){

        }
    }


    /**
     * Clears both image views before recycling the two bitmaps, so that no view is left drawing a
     * recycled bitmap. It then destroys the NativeAdView and ignores anything that throws.
     */
    @Override
    public void destroyAd() {

        iconView.setImageBitmap(null);
        bigImgView.setImageBitmap(null);


        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
            iconBitmap = null;
        }

        if (creativeBitmap != null && !creativeBitmap.isRecycled()) {
            creativeBitmap.recycle();
            creativeBitmap = null;
        }

        try{
            if (adView != null) {
                adView.destroy();
            }
        }catch (Throwable e){

        }
    }

    @Override
    public UnifiedNativeAd getAd() {
        return null;
    }

    @Override
    public boolean isAdLoaded() {
        return adLoaded;
    }

    @Override
    public void loadAd() {
        loadNativeAd();
    }

    @Override
    public void reloadAd() {

    }

    @Override
    public void setNativeAdListener(AdmobNativeAdListener listener) {
        mLoadListener = listener;
    }

    public void setOid(String oid){
        mOid = oid;
    }

    public void loadNativeAd() {
        // Every step runs inside a try whose catch ignores exceptions, so a failure while building
        // the request or binding a cached ad reaches no listener.
        try{
            if(sAdmobCache == null){
                sAdmobCache = new AdmobNativeCacheUtils();
            }

            Date curDate = new Date();
            mAdmobAdInfo = sAdmobCache.getAdmobAdInfo(mOid);
            // A new request is made when there is no cache entry, its ad is null, it is at least
            // 30 * 60 * 1000 = 1,800,000 ms old, or it is already marked shown. For example, an
            // unshown entry stored 29 minutes ago is reused, but one stored 31 minutes ago is not.
            if (mAdmobAdInfo == null || mAdmobAdInfo.getNativeAd() == null || (curDate.getTime() - mAdmobAdInfo.getmDate().getTime() >= 30 * 60 * 1000) || mAdmobAdInfo.getIsShow()) {
                adLoaded = false;
                AdLoader.Builder builder = new AdLoader.Builder(mContext, mOid);
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        Log.d(TAG , "AdLoaded: success");
                        try {
                            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            populateNativeAdView(nativeAd, getAdView(view_admob_native_view.this));
                            Date curDate = new Date();

                            // A new info object replaces the field before it is cached, so the
                            // cache entry for this oid holds this ad, its load time and a shown
                            // flag already set.
                            setAdmobAdInfo2(view_admob_native_view.this, new AdmobNativeAdInfo());
                            getAdmobAdInfo(view_admob_native_view.this).setNativeAd(nativeAd);
                            getAdmobAdInfo(view_admob_native_view.this).setmDate(curDate);
                            getAdmobAdInfo(view_admob_native_view.this).setIsShow(true);
                            getAdmobCache().setAdmobAdInfo(getOid(view_admob_native_view.this), getAdmobAdInfo(view_admob_native_view.this));

                            // adLoaded is set before the listener runs, so if the AdListener's
                            // onAdLoaded comes after this point it skips a second notification.
                            adLoaded = true;
                            if (getLoadListener(view_admob_native_view.this) != null) {
                                getLoadListener(view_admob_native_view.this).onAdLoaded(view_admob_native_view.this);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                });

                // Video in the ad starts muted.
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withNativeAdOptions(adOptions);


                // The AdListener forwards clicks and load failures to the listener, and logs the
                // SDK message on a failure first.
                AdLoader adLoader = builder.withAdListener(new AdListener() {

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if(getLoadListener(view_admob_native_view.this) != null){
                            getLoadListener(view_admob_native_view.this).onAdClick(view_admob_native_view.this);
                        }
                    }


                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d(TAG, "load fail:" + loadAdError.getMessage());
                        if (getLoadListener(view_admob_native_view.this) != null) {
                            getLoadListener(view_admob_native_view.this).onAdFail(view_admob_native_view.this);
                        }
                    }


                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }


                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG , "loaded:" );
                        super.onAdLoaded();

                        // Keeps the shown flag on the current info, since it is on screen. Listeners
                        // get onAdLoaded here only if onNativeAdLoaded has not already reported it.
                        if (getAdmobAdInfo(view_admob_native_view.this) != null) {
                            getAdmobAdInfo(view_admob_native_view.this).setIsShow(true);
                        }
                        if (!adLoaded && getLoadListener(view_admob_native_view.this) != null) {
                            getLoadListener(view_admob_native_view.this).onAdLoaded(view_admob_native_view.this);
                        }
                    }

                }).build();

                // Results come back later through the two listeners registered above, not from
                // this call.
                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                // Reuse the cached ad: it is under 30 minutes old and not shown yet
                populateNativeAdView(mAdmobAdInfo.getNativeAd(), adView);
                // Marking the entry shown means the next loadNativeAd for this oid makes a new
                // request instead of reusing this ad.
                adLoaded = true;
                mAdmobAdInfo.setIsShow(true);
                if (mLoadListener != null) {
                    mLoadListener.onAdLoaded(this);
                }
            }
        }catch (Exception ignored){

        }
    }

    /**
     * Static accessors used by the anonymous callbacks above, each reading or writing one field of
     * the given instance.
     */
    public static NativeAdView getAdView(view_admob_native_view admobNativeView) {
        return admobNativeView.adView;
    }

    public static void populateAdView(view_admob_native_view admobNativeView, NativeAd nativeAd, NativeAdView adView) {
        admobNativeView.populateNativeAdView(nativeAd, adView);
    }

    public static AdmobNativeAdInfo getAdmobAdInfo(view_admob_native_view admobNativeView) {
        return admobNativeView.mAdmobAdInfo;
    }

    /**
     * Stores the info on the instance and returns that same object.
     */
    public static AdmobNativeAdInfo setAdmobAdInfo2(view_admob_native_view admobNativeView, AdmobNativeAdInfo admobNativeAdInfo) {
        admobNativeView.mAdmobAdInfo = admobNativeAdInfo;
        return admobNativeAdInfo;
    }

    public static String getOid(view_admob_native_view admobNativeView) {
        return admobNativeView.mOid;
    }

    /**
     * Returns null until the first loadNativeAd has created the cache.
     */
    public static AdmobNativeCacheUtils getAdmobCache() {
        return sAdmobCache;
    }

    public static AdmobNativeAdListener getLoadListener(view_admob_native_view admobNativeView) {
        return admobNativeView.mLoadListener;
    }

    public static FrameLayout getMaskLayout(view_admob_native_view admobNativeView) {
        return admobNativeView.mask_layout;
    }

}
