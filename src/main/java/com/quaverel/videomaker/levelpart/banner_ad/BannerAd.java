/*
 * Base class for banner ads from different networks. It holds the load state flags, the load and
 * click listeners, and a timer that reports a load failure through the load listener when it runs
 * out. The subclasses shown here set allowedLoad from initallow in their constructors, build and
 * request the ad in loadAd, and call the listeners from their network callbacks.
 */
package com.quaverel.videomaker.levelpart.banner_ad;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

public abstract class BannerAd {
    private boolean allowedLoad;
    private boolean loadFailed;
    private boolean loadSuccess;
    public onIntAdLoadListener loadListener;
    public onIntAdShowListener showListener;

    private boolean sameAsNextPriority = false;


    public abstract boolean initallow();
    public boolean allowedLoad() {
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

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public abstract String getClassname();

    /**
     * Default of 35 seconds; the subclasses shown here override it with a configured value.
     */
    public int getTimeoutSeconds() {
        return 35;
    }

    // Reports a load failure to the listener once the timeout has elapsed
    public void setupTimeOut() {
        // The sleep runs on its own thread so the caller is not blocked. The result is sent to
        // mHandler so that loadFailed runs on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Seconds are converted to milliseconds; 35 seconds gives a 35000 ms sleep.
                    Thread.sleep(getTimeoutSeconds()*1000);
                    getHandler(BannerAd.this).sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates the
     * ad. At the timeout it reports failure whenever loadListener is still set, without checking
     * isLoadSuccess.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (loadListener != null) {
                loadListener.loadFailed();
            }
        }
    };

    public static Handler getHandler(BannerAd ad) {
        return ad.mHandler;
    }

    public abstract int getShowPriority();

    public abstract void loadAd();
    public abstract void setOnIntAdLoadListener(onIntAdLoadListener loadListener);
    public abstract void showAd(onIntAdShowListener showListener);

    public abstract void dispose();

    /**
     * Load results that the subclasses report from their network callbacks.
     */
    public interface onIntAdLoadListener{
        void loadSuccess();
        void loadFailed();
    }
    /**
     * Click callback that the subclasses call after a delay when the reload config allows it.
     */
    public interface onIntAdShowListener{
        void onClicked();
    }
}
