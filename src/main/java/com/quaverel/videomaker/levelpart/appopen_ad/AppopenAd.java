/*
 * Base for one app-open ad source: subclasses load, show and dispose, while this class holds
 * load-state flags, the load listener and a timeout. setupTimeOut starts a thread that sleeps for
 * getTimeoutSeconds, then posts to mHandler. The handler reports loadFailed to loadListener unless
 * loadSuccess was set by then. The shown subclass sets these flags and notifies loadListener from
 * its own load callbacks.
 */
package com.quaverel.videomaker.levelpart.appopen_ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public abstract class AppopenAd {

    private boolean loadFailed;
    private boolean loadSuccess;
    /**
     * Public so subclasses store it in setOnAdLoadListener; read by both the subclass callbacks
     * and the timeout handler.
     */
    public onAdLoadListener loadListener;

    private boolean allowedLoad;
    private boolean sameAsNextPriority=false;

    public boolean allowedLoad(){
        return allowedLoad;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void setAllowedLoad(boolean allowedLoad) {
        this.allowedLoad = allowedLoad;
    }

    public void setLoadFailed(boolean load_failed) {
        this.loadFailed = load_failed;
    }

    public void setLoadSuccess(boolean load_success) {
        this.loadSuccess = load_success;
    }

    /**
     * Default of 120 seconds; the AdMob subclass overrides it with a configured value.
     */
    public int getTimeoutSeconds(){
        return 120;
    }

    public abstract void loadAd();


    public abstract void setActivit(Activity activity);

    public abstract void setOnAdLoadListener(onAdLoadListener loadListener);

    public abstract void showAd(onAdShowListener showListener);

    public abstract String getClassname();
    public abstract boolean initallow();

    public abstract void dispose();

    public abstract int getShowPriority();

    // reports a load failure to the listener once the timeout has passed
    public void setupTimeOut(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Seconds become milliseconds, e.g. 120 gives 120000 ms. If the thread is
                    // interrupted, the trace is printed and no message is sent, so no timeout
                    // failure is reported.
                    Thread.sleep(getTimeoutSeconds() * 1000);
                    getHandler(AppopenAd.this).sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the ad, so the
     * instance must be created on a thread with a Looper, and the timeout check runs there. The
     * message's what value is not examined.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(loadListener!=null && !loadSuccess)
                loadListener.loadFailed();
        }
    };

    public static Handler getHandler(AppopenAd ad) {
        return ad.mHandler;
    }

    public interface onAdShowListener{
        public void showSuccess();
        public void showFailed();
    }

    public interface onAdLoadListener{
        public void loadSuccess();
        public void loadFailed();
    }

}
