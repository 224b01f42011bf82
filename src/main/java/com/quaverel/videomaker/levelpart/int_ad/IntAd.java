/*
 * Base for one interstitial ad source: subclasses implement loading, showing and disposal, while
 * the base keeps the allowed, success and failure flags and supplies a load timeout. setupTimeOut
 * sleeps on a worker thread for getTimeoutSeconds and then messages timeoutHandler on the main
 * looper. That handler reports loadFailed to whichever listener is attached at that moment.
 */
package com.quaverel.videomaker.levelpart.int_ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public  abstract class IntAd {
    private boolean allowedLoad;
    public onIntAdLoadListener loadListener;
    private boolean loadSuccess;
    private boolean loadFailed;
    private boolean sameAsNextPriority = false;

    public boolean allowedLoad() {
        return allowedLoad;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public abstract void loadAd();
    public abstract void showAd(onIntAdShowListener showListener);
    public abstract void setOnIntAdLoadListener(onIntAdLoadListener loadListener);

    public abstract void dispose();


    public abstract String getClassname();
    public abstract int getShowPriority();

    //init action
    public abstract boolean initallow();

    public interface onIntAdLoadListener{
        void loadSuccess();
        void loadFailed();
    }

    public interface onIntAdShowListener{
        void showSuccess();
        void showFailed();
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

    /**
     * The thread is never cancelled, so the timeout fires even after a real result. It only acts
     * if loadListener is still set, so clearing the listener after a result turns it into a no-op.
     */
    public void setupTimeOut(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep is in milliseconds, so the default of 35 seconds sleeps 35000 ms.
                    Thread.sleep(1000 * getTimeoutSeconds());
                    timeoutHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    // reports a load failure to the listener once the timeout has elapsed
    public Handler timeoutHandler =
            new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    if(loadListener != null){
                        loadListener.loadFailed();
                    }
                }
            }

            ;

    /**
     * Used only when a subclass does not override it; the Admob and AppLovin subclasses read their
     * value from LevelTestGroupUtils.getOverTime.
     */
    public int getTimeoutSeconds(){
        return 35;
    }
}
