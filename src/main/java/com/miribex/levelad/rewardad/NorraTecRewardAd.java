/*
 * Base for reward ads. It keeps the ad unit id, the load listener, and the allowed, success and
 * failure flags that subclasses set while loading. It also declares the load, show and dispose
 * steps that each network implements. setupTimeOut starts a thread that sleeps for
 * getTimeOutSeconds and then posts to mHandler. mHandler reports loadFailed only if neither flag
 * is set by then, so a load that never answers still ends in a failure callback. The two listener
 * interfaces carry load and show results back to callers.
 */
package com.miribex.levelad.rewardad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class NorraTecRewardAd {
    public String adUnitId;
    public OnRewardAdLoadListener loadListener;
    public boolean debugMode = false;
    private boolean allowedLoad;
    private boolean loadFailed;
    private boolean loadSuccess;
    private boolean sameAsNextPriority = false;

    /**
     * Static accessor the timeout thread uses to reach the private handler.
     */
    public static Handler getHandler(NorraTecRewardAd interAd) {
        return interAd.mHandler;
    }

    public void setAllowedLoad(boolean allowedLoad) {
        this.allowedLoad = allowedLoad;
    }

    public void setDebugMode() {
        this.debugMode = true;
    }

    public boolean allowedLoad() {
        return this.allowedLoad;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public void setContext(Context context){

    }

    public abstract void loadAd(Activity activity, OnRewardAdLoadListener loadListener);

    public abstract void setOnRewardAdLoadListener(OnRewardAdLoadListener loadListener);

    public abstract boolean initallow();

    public abstract String getClassname();

    public abstract void showAd(Activity activity, OnRewardAdShowListener showListener);

    public abstract int getShowPriority();

    public abstract void dispose();

    /**
     * Each call starts its own thread; with the default of 10 seconds it sleeps 10 * 1000 = 10000
     * ms before posting message 0. The handler reads the flags only when that message arrives, so
     * their state after the sleep decides whether loadFailed is sent.
     */
    public void setupTimeOut(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(getTimeOutSeconds() * 1000);
                    getHandler(NorraTecRewardAd.this).sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Built during construction with the no-argument constructor, so it binds to the Looper of the
     * thread that constructs the ad object, and that thread must have one. handleMessage turns a
     * load that has neither succeeded nor failed into loadFailed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(isLoadSuccess()){
                return;
            }
            if(isLoadFailed()){
                return;
            }

            if(loadListener != null){
                loadListener.loadFailed();
            }
        }

    };

    /**
     * Subclasses override this to change the timeout; the value is in seconds and is multiplied by
     * 1000 before sleeping.
     */
    public int getTimeOutSeconds(){
        return 10;
    }

    public interface OnRewardAdLoadListener {
        void loadSuccess();
        void loadFailed();
    }
    public interface OnRewardAdShowListener {

        /**
         * Called when the user dismisses the rewarded ad.
         */
        void onAdDismissedFullScreenContent();

        /**
         * Called when the user is rewarded.
         */
        void onUserEarnedReward(boolean needReward, String rewardType);

        /**
         * Called when the ad fails to show full screen content.
         */
        void onAdFailedToShowFullScreenContent(int errorCode);

        void onAdShowedFullScreenContent();

        void onAdClicked();

        void onAdNotReady();
    }

}
