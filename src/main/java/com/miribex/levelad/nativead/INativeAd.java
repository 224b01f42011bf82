/*
 * Base class for one native ad source. Subclasses do the loading and showing, while this class
 * holds the allowed, success and failure flags and a load timeout. setupTimeOut sleeps for
 * getTimeOutSeconds on a new thread and then messages a handler. The handler reports loadFailed
 * with code 0 unless loadSuccess or loadFailed is already true, so a source must set one of these
 * flags to keep the timeout silent.
 */
package com.miribex.levelad.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

public abstract class INativeAd {
    public String adType;
    private boolean sameAsNextPriority = false;
    public onIntAdLoadListener loadListener;
    public onIntAdShowListener showListener;
    /**
     * Built with no looper argument, so handleMessage runs on the looper of the thread that
     * constructs the source.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (INativeAd.this.isLoadSuccess()) {
                return;
            }

            if (INativeAd.this.isLoadFailed()) {
                return;
            }

            if (INativeAd.this.loadListener != null) {
                INativeAd.this.loadListener.loadFailed(INativeAd.this, 0);
            }

        }
    };
    private boolean allowedLoad;
    private boolean loadFailed;
    private boolean loadSuccess;

    public boolean allowedLoad() {
        return this.allowedLoad;
    }

    public boolean isLoadFailed() {
        return this.loadFailed;
    }

    public boolean isLoadSuccess() {
        return this.loadSuccess;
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

    public void setupTimeOut() {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    // With the default of 35 seconds this sleeps for 35000 ms before checking the
                    // flags.
                    Thread.sleep(INativeAd.this.getTimeOutSeconds() * 1000);
                    INativeAd.this.mHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        })).start();
    }

    public abstract boolean initallow();

    public abstract void loadAd(Context context, onIntAdLoadListener listener);

    public abstract int getShowPriority();

    public abstract void showAd(Activity activity, ViewGroup viewGroup, @LayoutRes int layoutId, onIntAdShowListener listener);

    public abstract void showAd(onIntAdShowListener listener);

    /**
     * Subclasses can override this to shorten or extend the timeout that setupTimeOut uses.
     */
    public int getTimeOutSeconds() {
        return 35;
    }

    public abstract void setOnIntAdLoadListener(onIntAdLoadListener listener);

    public abstract void dispose();

    public abstract String getClassname();

    public interface onIntAdShowListener {
        void onAdNull();

        void onClicked();

        void onAdImpressing();

        void onAdClose();

        void onAdOpen();
    }

    public interface onIntAdLoadListener {
        void loadSuccess(INativeAd iAd);

        void loadFailed(INativeAd ad, int errorCode);
    }
}
