/*
 * Runs a per-placement banner waterfall: ad unit ids for a placement id are fetched off the main
 * thread, turned into banner objects queued in list order, and tried one at a time until one
 * loads. The shared flags loading, adReady and currentAd link loading to showing. A load sets
 * currentAd, and showAd either shows it at once or starts a load and polls every 300 ms until it
 * appears or a timeout passes. Every show outcome clears the flags, so each shown ad must be
 * followed by a new load. Queue entries are used up as they are tried, and the id list is fetched
 * again only once the queue is empty.
 */
package com.miribex.levelad.bannerad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miribex.levelad.AdSetUpListener;
import com.miribex.levelad.LevelAdIdsBuild;
import com.miribex.utils.CachedThreadExecutor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class NorraTecBannerAdManager {

    /**
     * True for the whole span of a load, from the id fetch through the last waterfall attempt.
     * While it is true, loadAd returns at once and showAd waits instead of loading.
     */
    public boolean loading = false;

    public boolean adReady = false;

    private boolean isShowToast = false;

    private Context mContext;

    /**
     * Counts failures that were followed by another attempt in the current waterfall. With ads A,
     * B and C all failing it ends at 2, because the last failure finds the queue empty.
     */
    public int failCount = 0;

    /**
     * Drained by poll as each ad is tried. Entries after a successful ad stay queued: if A fails
     * and B loads, C remains, and the next loadAd starts with C.
     */
    public Queue<NorraTecBannerAd> adQueue = new LinkedList<>();

    public NorraTecBannerAd currentAd;

    /**
     * One manager per placement id, created on first request, so its queue and flags persist
     * across calls with the same id.
     */
    private static HashMap<String, NorraTecBannerAdManager> _HsInstance = new HashMap<String, NorraTecBannerAdManager>();

    private String mPId;

    static public NorraTecBannerAdManager getInstance(String pId) {

        if (_HsInstance.get(pId) == null) {
            NorraTecBannerAdManager bannerAdManager = new NorraTecBannerAdManager(pId);
            _HsInstance.put(pId, bannerAdManager);
        }
        return _HsInstance.get(pId);
    }

    private NorraTecBannerAdManager(String pId) {
        mPId = pId;
    }


    private void loadAdActure(Activity activity, OnBannerAdManagerLoadListener listener) {

        if (adQueue.size() == 0) {
            return;
        }
        loading = true;

        failCount = 0;

        final NorraTecBannerAd nextAd = adQueue.poll();
        if (isShowToast) {
            Handler innerHandler = new Handler(Looper.getMainLooper());
            innerHandler.post(new Runnable() {
                public void run() {
                    try {
                        Toast.makeText(mContext, mPId+":"+nextAd.adUnitId + ": start load", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
            });
        }
        // Each attempt gets its own AdLoaderListenr, which carries the caller's listener along the
        // waterfall.
        nextAd.loadAd(activity, new AdLoaderListenr(activity, listener));
    }

    public void loadAd(Activity activity, OnBannerAdManagerLoadListener listener) {

        if (loading) {

            return;
        }

        // A loaded ad that has not yet been shown is reported as success without loading again.
        if (adReady && currentAd != null) {
            if (listener != null) {
                listener.loadSucc();
            }
            return;
        }

        // mContext is stored here for the toast messages, which the other methods post using it.
        mContext = activity.getApplicationContext();

        if (adQueue != null && adQueue.size() > 0) {
            loadAdActure(activity, listener);
            return;
        }
        final Context applicationContext = activity.getApplicationContext();
        // loading is set before the background fetch, so a second loadAd during the fetch returns
        // early.
        loading = true;
        AdSetUpListener setUpListener = new AdSetUpListener() {
            @Override
            public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> idList) {
                // A null or empty id list queues nothing. loading is cleared and the listener gets
                // code 0.
                if (idList != null && idList.size() > 0) {
                    for (int i = 0; i < idList.size(); i++) {
                        LevelAdIdsBuild.IdsInfo itemInfo = idList.get(i);
                        // List order becomes waterfall order, because loadAdActure and loadFailed
                        // both poll from the head.
                        NorraTecBannerAd bannerAd = BannerAdCreate.creatBannerAd(activity.getApplicationContext(), itemInfo.getAdtype(), itemInfo.getId());
                        adQueue.add(bannerAd);
                    }

                    loadAdActure(activity, listener);
                } else {
                    loading = false;
                    if (listener != null) {
                        listener.loadFail(0);
                    }
                }
            }
        };

        // Fetch the id list off the main thread, then deliver it on the main thread.
        CachedThreadExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LevelAdIdsBuild Idbuild = LevelAdIdsBuild.creatLevelAdisBuild(applicationContext, mPId);
                final List<LevelAdIdsBuild.IdsInfo> idlist = Idbuild.getIdlist();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (setUpListener != null) {
                            setUpListener.onAdSetUpFinish(idlist);
                        }
                    }
                });
            }
        });
    }

    public void setShowToast(boolean showToast) {
        isShowToast = showToast;
    }



    
    
    // 给上层调用的展示广告接口
    public void showAd(Activity activity, long overtimeDur, ViewGroup viewGroup, OnBannerAdManagerShowAdListener listener) {


        // A new helper per call gives each call its own elapsedTime and timer. With two pending
        // calls, the first tick that sees currentAd shows it, and the other keeps polling until
        // its own timeout.
        BannerAdShowHelper bannerAdShowHelper = new BannerAdShowHelper();
        bannerAdShowHelper.showAd(activity, overtimeDur, viewGroup, listener);
    }

    // 展示广告的辅助类
    public class BannerAdShowHelper {

        public OnInnerBannerAdShowListener innerListener;

        public long elapsedTime;


        /**
         * Handler() binds to the Looper of the thread that creates the helper, so showAd must run
         * on a thread with a Looper, and the ticks run on that thread.
         */
        public Handler handler=new Handler();

        public void showAd(Activity activity, long overtimeDur, ViewGroup viewGroup, OnBannerAdManagerShowAdListener listener) {

            elapsedTime = 0;

            innerListener = new OnInnerBannerAdShowListener(listener);

            // A load is already running, so no new one is started. Without a positive overtimeDur
            // nothing waits for it, and the caller gets only reloadAd.
            if (loading) {

                if (listener != null) {
                    listener.reloadAd();
                }
                if (overtimeDur > 0) {
                    doOverTimeBeat(activity, overtimeDur, viewGroup, innerListener);
                }
                return;
            }

            if (currentAd != null && adReady) {
                if (isShowToast) {
                    final NorraTecBannerAd shownAd = currentAd;
                    Handler innerHandler = new Handler(Looper.getMainLooper());
                    innerHandler.post(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(mContext, mPId+":"+shownAd.adUnitId + ": show", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    });


                }
                currentAd.showAd(activity, viewGroup, innerListener);
                // Cleared even if the ad's showAd reports nothing, so this object is not shown
                // again from currentAd.
                currentAd = null;
                return;
            }

            if (listener != null) {
                listener.reloadAd();
            }

            // A null listener is passed, so the load result reaches the caller only through the
            // polling below, and not at all when overtimeDur is not positive.
            loadAd(activity, null);

            if (overtimeDur > 0) {
                doOverTimeBeat(activity, overtimeDur, viewGroup, innerListener);
            }
        }

        // Polls every 300 ms until an ad is ready or the timeout is reached.
        private void doOverTimeBeat(Activity activity, long overtimeDur, ViewGroup viewGroup, OnInnerBannerAdShowListener innerListener) {
            // elapsedTime is advanced before each 300 ms delay, so the timeout fires at the first
            // multiple of 300 that is not below overtimeDur. With 1000, the ticks see 300, 600,
            // 900 and then 1200, which reports onAdTimeOut.
            elapsedTime += 300;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Readiness is judged by currentAd alone, so once it is set the next tick
                    // shows it, however many ticks have passed.
                    if (elapsedTime < overtimeDur && outerManager().currentAd == null) {
                        doOverTimeBeat(activity, overtimeDur, viewGroup, innerListener);
                    } else if (elapsedTime >= overtimeDur && outerManager().currentAd == null) {
                        if (innerListener != null) {
                            // The timeout clears loading and adReady, though a load still in
                            // flight can later set currentAd through loadSuccess.
                            innerListener.onAdTimeOut();
                        }
                    } else if (outerManager().currentAd != null) {

                        if (isShowToast) {
                            final NorraTecBannerAd shownAd = currentAd;
                            Handler innerHandler = new Handler(Looper.getMainLooper());
                            innerHandler.post(new Runnable() {
                                public void run() {
                                    try {
                                        Toast.makeText(mContext, mPId+":"+shownAd.adUnitId + ": show", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                        currentAd.showAd(activity, viewGroup, innerListener);
                        currentAd = null;

                    }
                }
            }, 300);
        }

        final NorraTecBannerAdManager outerManager() {
            return NorraTecBannerAdManager.this;
        }

    }

    /**
     * Forwards each show outcome to the caller. For every outcome except a click it clears
     * currentAd, adReady and loading, so the next showAd or loadAd starts a fresh load.
     */
    public class OnInnerBannerAdShowListener implements NorraTecBannerAd.OnBannerAdShowListener {

        public OnBannerAdManagerShowAdListener callback;

        public OnInnerBannerAdShowListener(OnBannerAdManagerShowAdListener callback) {
            super();
            this.callback = callback;

        }

        /**
         * 没广告
         */
        @Override
        public void onAdNull(NorraTecBannerAd baseBannerAd) {

            if (callback != null) {
                callback.showFail(0);
            }
            currentAd = null;

            adReady = false;
            loading = false;

        }

        /**
         * 展示失败
         */
        @Override
        public void onAdShowFail(NorraTecBannerAd baseBannerAd) {

            if (callback != null) {
                callback.showFail(0);
            }

            currentAd = null;

            adReady = false;
            loading = false;

        }

        /**
         * 展示成功
         */
        @Override
        public void onAdShowed(NorraTecBannerAd baseBannerAd) {
            if (callback != null) {
                callback.showSucc(baseBannerAd);
            }

            currentAd = null;
            adReady = false;
            loading = false;

        }

        /**
         * 点击
         */
        @Override
        public void onClicked(NorraTecBannerAd baseBannerAd) {
            if (callback != null) {
                callback.onAdClick();
            }

        }

        public void onAdTimeOut() {
            if (callback != null) {
                // A timeout is reported as showFail(-1), while the other failures use 0; the
                // callback's own onAdTimeOut is not called here.
                callback.showFail(-1);
            }
            currentAd = null;
            adReady = false;
            loading = false;

        }


    }


    /**
     * Moves the waterfall forward: a failure starts the next queued ad, and the first success or
     * the end of the queue ends the load.
     */
    public class AdLoaderListenr implements NorraTecBannerAd.OnBannerAdLoadListener {
        public Activity activity;

        public OnBannerAdManagerLoadListener listener;

        public AdLoaderListenr(Activity activity, OnBannerAdManagerLoadListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void loadFailed(NorraTecBannerAd baseBannerAd, int code) {

            final NorraTecBannerAd ad = baseBannerAd;

            NorraTecBannerAd nextAd = adQueue.poll();
            if (nextAd != null) {
                failCount++;

                if (isShowToast) {

                    Handler innerHandler = new Handler(Looper.getMainLooper());
                    innerHandler.post(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(mContext, mPId+":"+nextAd.adUnitId + ": start load", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    });
                }
                nextAd.loadAd(activity, new AdLoaderListenr(activity, listener));
                return;
            }

            if (isShowToast) {

                Handler innerHandler = new Handler(Looper.getMainLooper());
                innerHandler.post(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(mContext, mPId+":"+ad.adUnitId + ": load fail", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                });
            }

            // The queue is now empty, so the next loadAd fetches the id list again and builds new
            // banner objects.
            currentAd = null;
            adReady = false;
            loading = false;
            // The Activity reference is dropped once the waterfall ends, on both failure and
            // success.
            activity = null;
            if (listener != null) {
                listener.loadFail(0);
            }


        }

        @Override
        public void loadSuccess(NorraTecBannerAd baseBannerAd) {
            adReady = true;
            loading = false;
            // currentAd is what showAd and the polling ticks wait for.
            currentAd = baseBannerAd;
            if (isShowToast) {

                Handler innerHandler = new Handler(Looper.getMainLooper());
                innerHandler.post(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(mContext, mPId+":"+baseBannerAd.adUnitId + ": loaded", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                });
            }
            activity = null;

            if (listener != null) {
                listener.loadSucc();
            }
        }
    }


    public interface OnBannerAdManagerLoadListener {
        public void loadFail(int errorCode);

        public void loadSucc();
    }

    public interface OnBannerAdManagerShowAdListener {
        public void showFail(int errorCode);


        public void showSucc(NorraTecBannerAd baseBannerAd);

        /**
         * Called by showAd whenever no loaded ad is ready, before any wait begins.
         */
        public void reloadAd();

        public void onAdTimeOut();

        public void onAdColse();

        public void onAdClick();


    }

}
