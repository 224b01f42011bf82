package com.quaverel.videomaker.ad.na;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Date;

/**
 * A cached native ad with the time it was loaded and whether it has been shown.
 */
public class AdmobNativeAdInfo {
    private NativeAd nativeAd;
    private Date mDate;
    private boolean isShow;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public Date getmDate() {
        return mDate;
    }

    public void setmDate(Date mDate) {
        this.mDate = mDate;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }
}
