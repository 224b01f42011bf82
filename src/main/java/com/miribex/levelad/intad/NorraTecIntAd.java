/*
 * Defines the contract each interstitial source implements: loadAd reports through
 * OnIntAdLoadListener, showAd through OnIntAdShowListener, adId names the unit, and setTimeout
 * does nothing unless a subclass overrides it.
 */
package com.miribex.levelad.intad;

import android.app.Activity;

public abstract class NorraTecIntAd {
    public String adId;
    public interface OnIntAdLoadListener{
        public void loadSuccess(NorraTecIntAd ad);
        public void loadFailed(NorraTecIntAd ad, int error);
    }


    public interface OnIntAdShowListener{
        public void onAdShowed(NorraTecIntAd ad);
        public void onAdShowFail(NorraTecIntAd ad);
        public void onClicked(NorraTecIntAd ad);
        public void onAdNull(NorraTecIntAd ad);
        public void onAdClose(NorraTecIntAd ad);
    }
    public abstract void loadAd(Activity con, OnIntAdLoadListener loadListener);

    public abstract void showAd(Activity con, OnIntAdShowListener listener);

    public void setTimeout(long timeout){

    }
}
