/*
 * Defines the contract each banner network wrapper follows: loadAd reports through
 * OnBannerAdLoadListener, and showAd then places the loaded ad in a container and reports through
 * OnBannerAdShowListener. destory releases the network view, and the refresh methods let a caller
 * pause or resume refreshing. adUnitId is set by each shown subclass's constructor.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class NorraTecBannerAd {

    public String adUnitId;

    public abstract void loadAd(Activity activity, OnBannerAdLoadListener loadListener);

    public abstract void showAd(Activity activity, ViewGroup viewGroup, OnBannerAdShowListener listener);

    public abstract void destory();

    public abstract void startAutoRefresh();

    public abstract void stopAutoRefresh();


    public interface OnBannerAdLoadListener{

        /**
         * 加载失败
         */
        public void loadFailed(NorraTecBannerAd baseBannerAd, int errorcode);

        /**
         * 加载成功
         */
        public void loadSuccess(NorraTecBannerAd baseBannerAd);

    }

    public interface OnBannerAdShowListener{

        /**
         * 没广告
         */
        public void onAdNull(NorraTecBannerAd baseBannerAd);

        /**
         * 展示失败
         */
        public void onAdShowFail(NorraTecBannerAd baseBannerAd);

        /**
         * 展示成功
         */
        public void onAdShowed(NorraTecBannerAd baseBannerAd);

        /**
         * 点击
         */
        public void onClicked(NorraTecBannerAd baseBannerAd);

    }

}
