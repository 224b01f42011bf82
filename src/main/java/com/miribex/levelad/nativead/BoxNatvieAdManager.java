/*
 * Manages one native ad slot for each part name. AdLoaderHelper fetches ad ids off the main
 * thread, turns them into INativeAd sources and tries the sources one after another until one
 * loads. Its AdLoaderLitener either moves on to the next queued source or stores the loaded ad in
 * mNativeAd. ShowAdHelper shows mNativeAd at once when it is set; otherwise it starts or waits on
 * a load and checks every 300 ms until the ad appears or the wait runs out. Showing clears
 * mNativeAd, so each loaded ad is shown at most once and the next show starts a new load.
 */
package com.miribex.levelad.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.LayoutRes;

import com.miribex.levelad.AdSetUpListener;
import com.miribex.levelad.LevelAdIdsBuild;
import com.miribex.utils.AdLoadTimeFlurryPoint;
import com.miribex.utils.CachedThreadExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BoxNatvieAdManager {
    private static final String TAG = "NatvieAdManger";
    private static final String TAG2 = "NatvieShowAdBeat";
    /**
     * When true, most of the Log.v lines below are written; only setDebugMode changes it, and
     * nothing sets it back to false.
     */
    public boolean debugMode;
    /**
     * Keyed by partname. The entry is created once and never replaced, so the application Context
     * of the first getInstance call is used for every later load and toast.
     */
    private static HashMap<String, BoxNatvieAdManager> _HsInstance = new HashMap();
    public AdLoaderHelper loaderHelper;
    /**
     * Ad that finished loading and waits to be shown: set by loadSuccess, cleared by loadAd before
     * a new load and by every show.
     */
    private INativeAd mNativeAd;
    /**
     * Source whose load is in progress, taken from the queue by doLoadNext; the toasts read its
     * adType.
     */
    private INativeAd mTempUesAd;
    private Context mContext;
    private String partname;
    public AdLoadTimeFlurryPoint adLoadTimePoint;
    public static int ERROR_AD_LOAD_FAIL = 870;
    /**
     * Sent to loadFail when the queue runs out before any source whose allowedLoad is true is
     * found.
     */
    public static int ERROR_NOT_ALLOW_LOAD = 1382;
    /**
     * When true, progress toasts are posted to the main looper; each one is skipped if mContext is
     * null and swallows any exception from Toast.
     */
    private boolean isShowToast = false;
    private boolean isAdShowed;

    public void setTestLevelGroups(String testLevelGroups) {
    }

    private BoxNatvieAdManager(Context context, String partname) {
        this.debugMode = false;
        this.isAdShowed = false;
        this.loaderHelper = new AdLoaderHelper();
        // Keeps the application context instead of the caller's context, because the instance
        // lives on in the static map; a null context stays null, and the toasts then do nothing.
        this.mContext = context != null ? context.getApplicationContext() : null;
        this.partname = partname;
    }

    public void loadAd(Context context, NativeAdMangerLoadAdListener loadListener) {
        this.loaderHelper.loadAd(context, loadListener);
    }

    public void setDebugMode() {
        this.debugMode = true;
    }

    public void setShowToast(boolean isShow) {
        this.isShowToast = isShow;
    }

    /**
     * Each call builds a new ShowAdHelper, so every show has its own elapsed-time counter and its
     * own polling handler.
     */
    public void showAd(Activity activity, ViewGroup adContentView, long waitTime, @LayoutRes int lyoutId, NativeAdMangerShowAdListener loadListener) {
        if (this.debugMode) {
            Log.v("NatvieAdManger", "native show Ad ：" + " show showAd method was call");
        }

        (new ShowAdHelper()).showAd(activity, adContentView, waitTime, lyoutId, this.loaderHelper, loadListener);
    }

    /**
     * Returns the same instance for a given partname on every call; context is used only when the
     * instance is first created.
     */
    public static BoxNatvieAdManager getInstance(Context context, String partname) {
        BoxNatvieAdManager instance = _HsInstance.get(partname);
        if (instance == null) {
            instance = new BoxNatvieAdManager(context, partname);
            _HsInstance.put(partname, instance);
        }

        instance = _HsInstance.get(partname);
        return instance;
    }

    /**
     * Holds the load state: the isLoading and isLoaded flags, partAdList with every usable source
     * in priority order, and adQueue with the sources still left to try in the current load.
     */
    public class AdLoaderHelper {
        private boolean isLoaded = false;
        private boolean isLoading = false;
        private List<INativeAd> partAdList;
        public NativeAdMangerLoadAdListener loadListener;
        public Queue<INativeAd> adQueue;

        public AdLoaderHelper() {
            this.partAdList = new ArrayList();
            this.adQueue = new LinkedList();
        }

        /**
         * Builds three IdsInfo entries of type admob, all with the same fixed id.
         */
        private List<LevelAdIdsBuild.IdsInfo> getAdmobLoacalIdList() {
            List<LevelAdIdsBuild.IdsInfo> idlist = new ArrayList();
            LevelAdIdsBuild.IdsInfo idsInfo = new LevelAdIdsBuild.IdsInfo();
            idsInfo.setId("ca-app-pub-0000000000000000/0000000000");
            idsInfo.setAdtype("admob");
            idlist.add(idsInfo);
            idsInfo = new LevelAdIdsBuild.IdsInfo();
            idsInfo.setId("ca-app-pub-0000000000000000/0000000000");
            idsInfo.setAdtype("admob");
            idlist.add(idsInfo);
            idsInfo = new LevelAdIdsBuild.IdsInfo();
            idsInfo.setId("ca-app-pub-0000000000000000/0000000000");
            idsInfo.setAdtype("admob");
            idlist.add(idsInfo);
            return idlist;
        }

        /**
         * Queue order is list order, and that is the order sources are tried. The timing point is
         * labelled "applovin" only when the first source is a NorraTecNativeAdPartApplovin; any
         * other first source, or an empty list, gives "admob".
         */
        private void startLoad() {
            String adNetwork;
            if (partAdList != null && partAdList.size() > 0) {
                for (int i = 0; i < partAdList.size(); i++) {
                    adQueue.add(partAdList.get(i));
                }
                INativeAd tempad = partAdList.get(0);
                if (tempad != null && tempad instanceof NorraTecNativeAdPartApplovin) {
                    adNetwork = "applovin";
                } else {
                    adNetwork = "admob";
                }

            } else {
                adNetwork = "admob";
            }
            // A new timing point for each load; loadSuccess ends it with true, and a failure of
            // the last queued source ends it with false.
            adLoadTimePoint = new AdLoadTimeFlurryPoint("N", adNetwork, partname);
            adLoadTimePoint.startLoad();
            doLoadNext();
        }

        public boolean getIsLoaded() {
            return this.isLoaded;
        }

        public boolean getIsLoading() {
            return this.isLoading;
        }

        /**
         * Has three outcomes. A stored ad answers HaveValidAd and loadSucc at once. A load already
         * running answers AdNowLoading and keeps the earlier listener. Otherwise the state is
         * reset and a new load starts. The context argument is ignored; mContext is used instead.
         */
        public void loadAd(Context context, NativeAdMangerLoadAdListener loadListener) {
            if (BoxNatvieAdManager.this.debugMode) {
                Log.v("NatvieAdManger", "native load Ad ：" + " method was call");
            }

            if (this.isLoaded && mNativeAd != null) {
                this.doLoadedAction(mContext, loadListener);
            } else if (this.isLoading) {
                this.doLoadingAction(mContext, loadListener);
            } else {
                // Drops sources left over from an earlier load, so this run starts only from the
                // list order.
                this.adQueue.clear();
                this.isLoading = true;
                this.isLoaded = false;
                mNativeAd = null;
                isAdShowed = false;
                this.loadListener = loadListener;
                // Once partAdList has entries, later loads reuse it and skip the id lookup; while
                // it is empty, each load fetches the ids again.
                if (this.partAdList != null && this.partAdList.size() > 0) {
                    startLoad();
                } else {
                    //获取广告商id
                    this.setupAdTask(mContext, new AdSetUpListener() {
                        public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> idlist) {
                            if (idlist != null && idlist.size() > 0) {
                                for (LevelAdIdsBuild.IdsInfo id : idlist) {
                                    INativeAd tempad = NativeAdCreator.creatNatvie(mContext, id.getAdtype(), id.getId());
                                    // Sources whose allowedLoad is false at creation never enter
                                    // partAdList; doLoadNext checks the flag again when each
                                    // source is taken.
                                    if (tempad.allowedLoad()) {
                                        AdLoaderHelper.this.partAdList.add(tempad);
                                    }
                                }

                                // If every source was filtered out, startLoad runs with an empty
                                // list, and doLoadNext then ends the load with
                                // ERROR_NOT_ALLOW_LOAD.
                                startLoad();
                            } else {
                                // With no ids at all the load stops here and the listener gets -1,
                                // a different code from the one used when ids exist but no source
                                // may load.
                                AdLoaderHelper.this.isLoading = false;
                                if (loadListener != null) {
                                    loadListener.loadFail(-1);
                                }

                            }
                        }
                    });
                }

            }
        }


        /**
         * Reads the id list for partname on a pooled background thread, then posts the result to
         * the main looper, so onAdSetUpFinish and the loading that follows run on the main thread.
         */
        public void setupAdTask(final Context context, final AdSetUpListener adListener) {
            //获取广告id
            CachedThreadExecutor.getExecutor().execute(new Runnable() {
                public void run() {
                    final List<LevelAdIdsBuild.IdsInfo> idlist = LevelAdIdsBuild.creatLevelAdisBuild(context, BoxNatvieAdManager.this.partname).getIdlist();
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            if (adListener != null) {
                                adListener.onAdSetUpFinish(idlist);
                            }

                        }
                    });
                }
            });
        }

        private void doLoadingAction(Context context, NativeAdMangerLoadAdListener loadListener) {
            if (BoxNatvieAdManager.this.debugMode) {
                Log.v("NatvieAdManger", "native load ad ：" + " ad is loading");
            }

            if (loadListener != null) {
                loadListener.AdNowLoading();
            }

        }

        /**
         * Reports both HaveValidAd and loadSucc, in that order, so a caller that only reacts to
         * loadSucc still learns an ad is ready.
         */
        private void doLoadedAction(Context context, NativeAdMangerLoadAdListener loadListener) {
            if (BoxNatvieAdManager.this.debugMode) {
                Log.v("NatvieAdManger", "native load ad：" + " have ad loaded");
            }

            if (loadListener != null) {
                loadListener.HaveValidAd();
                loadListener.loadSucc();
            }

        }

        /**
         * Takes sources from the head of the queue and skips those not allowed. For example, with
         * the queue [A not allowed, B, C], B is loaded and C is left for a later loadFailed.
         */
        private void doLoadNext() {
            mTempUesAd = this.adQueue.poll();
            // skip ads that are not allowed to load
            while (mTempUesAd != null && !mTempUesAd.allowedLoad()) {
                mTempUesAd = this.adQueue.poll();
                if (mTempUesAd == null) {
                    break;
                }
            }

            if (mTempUesAd == null) {
                if (this.loadListener != null) {
                    this.loadListener.loadFail(BoxNatvieAdManager.ERROR_NOT_ALLOW_LOAD);
                }

                this.isLoading = false;
            } else {
                if (BoxNatvieAdManager.this.isShowToast) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            if (BoxNatvieAdManager.this.mContext != null) {
                                try {
                                    Toast.makeText(BoxNatvieAdManager.this.mContext, BoxNatvieAdManager.this.partname + ":" + BoxNatvieAdManager.this.mTempUesAd.adType + ":start load", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }

                            }
                        }
                    });
                }

                BoxNatvieAdManager.this.mTempUesAd.loadAd(BoxNatvieAdManager.this.mContext, new AdLoaderLitener());
                if (BoxNatvieAdManager.this.debugMode) {
                    // The position of the source just taken, counting skipped ones: with 3 sources
                    // and 2 still queued it logs 1.
                    Log.v("NatvieAdManger", (new StringBuilder("ad load ")).append("ad: ").append(String.valueOf(this.partAdList.size() - this.adQueue.size())).toString());
                }

                // Starts the source's own timer, so a source that never answers still reaches
                // loadFailed when its timeout ends.
                BoxNatvieAdManager.this.mTempUesAd.setupTimeOut();
            }
        }

        /**
         * A new instance is passed to each source attempt; it drives the queue forward or finishes
         * the load.
         */
        public class AdLoaderLitener implements INativeAd.onIntAdLoadListener {

            /**
             * Stores the ad passed in, not mTempUesAd. Sources still in the queue are left
             * untouched and are cleared by the next new load.
             */
            public void loadSuccess(final INativeAd ad) {
                AdLoaderHelper.this.isLoading = false;
                AdLoaderHelper.this.isLoaded = true;
                BoxNatvieAdManager.this.mNativeAd = ad;
                if (BoxNatvieAdManager.this.debugMode) {
                    Log.v("NatvieAdManger", "native load ad ：" + " ad load success");
                }

                if (AdLoaderHelper.this.loadListener != null) {
                    AdLoaderHelper.this.loadListener.loadSucc();
                }

                if (adLoadTimePoint != null) {
                    adLoadTimePoint.endLoad(true);
                }

                if (BoxNatvieAdManager.this.isShowToast) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            if (BoxNatvieAdManager.this.mContext != null) {
                                try {
                                    Toast.makeText(BoxNatvieAdManager.this.mContext, BoxNatvieAdManager.this.partname + ":" + BoxNatvieAdManager.this.mTempUesAd.adType + ":loaded", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }

                            }
                        }
                    });
                }

            }

            /**
             * Moves to the next source while any remain in the queue. For example, with sources A
             * and B, A's failure leaves B queued, so B is tried; B's failure finds the queue empty
             * and ends the load with loadFail(0) and a false timing point. If doLoadNext finds
             * only sources that may not load, it ends instead with ERROR_NOT_ALLOW_LOAD.
             */
            public void loadFailed(INativeAd ad, int errorCode) {
                if (AdLoaderHelper.this.adQueue.size() != 0) {
                    if (BoxNatvieAdManager.this.isShowToast) {
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            public void run() {
                                if (BoxNatvieAdManager.this.mContext != null) {
                                    try {
                                        Toast.makeText(BoxNatvieAdManager.this.mContext, BoxNatvieAdManager.this.partname + ":" + BoxNatvieAdManager.this.mTempUesAd.adType + ":load fail", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                    }

                                }
                            }
                        });
                    }

                    if (BoxNatvieAdManager.this.debugMode) {
                        Log.v("NatvieAdManger", "native load ad ：" + " ad load fail");
                    }

                    AdLoaderHelper.this.doLoadNext();
                } else {
                    AdLoaderHelper.this.isLoading = false;
                    AdLoaderHelper.this.isLoaded = false;
                    if (BoxNatvieAdManager.this.debugMode) {
                        Log.v("NatvieAdManger", "native load ad ：" + " ad load all ad fail");
                    }

                    if (AdLoaderHelper.this.loadListener != null) {
                        AdLoaderHelper.this.loadListener.loadFail(0);
                    }

                    if (adLoadTimePoint != null) {
                        adLoadTimePoint.endLoad(false);
                    }
                }

            }
        }
    }

    /**
     * The handler is built with the looper of the thread that creates the helper, so the 300 ms
     * beats run on that thread.
     */
    public class ShowAdHelper {
        public Handler handler = new Handler();
        /**
         * Counted waiting time in milliseconds, raised by 300 for each beat rather than measured
         * from a clock.
         */
        public long elapsedTime;
        @LayoutRes
        public int layoutRes;

        public ShowAdHelper() {
        }

        /**
         * Has three cases. While a load is running, it sends reloadAd and polls. With no ad and no
         * load, it starts a load and polls. With an ad ready, it shows the ad at once.
         */
        public void showAd(final Activity activity, final ViewGroup adContentView, final long maxWaitTime, @LayoutRes int layoutRes, AdLoaderHelper loaderHelper, final NativeAdMangerShowAdListener listener) {
            this.elapsedTime = 0L;
            this.layoutRes = layoutRes;
            // Replaces the manager's helper with the one passed in; BoxNatvieAdManager.showAd
            // passes its own loaderHelper, so the reference does not change there.
            BoxNatvieAdManager.this.loaderHelper = loaderHelper;
            if (loaderHelper.getIsLoading()) {
                if (listener != null) {
                    listener.reloadAd();
                }

                if (BoxNatvieAdManager.this.debugMode) {
                    Log.v("NatvieAdManger", "native show Ad ：" + " show showAd ad is loading and beat");
                }

                this.doOverTimeBeat(activity, adContentView, maxWaitTime, listener);
            } else if (mNativeAd == null) {
                if (listener != null) {
                    listener.reloadAd();
                }

                if (BoxNatvieAdManager.this.debugMode) {
                    Log.v("NatvieAdManger", "native show Ad ：" + " show showAd ad is no ad reload and bet");
                }

                // Starts the load without a listener; the beat below learns the result by polling
                // mNativeAd.
                loaderHelper.loadAd(mContext, null);
                this.doOverTimeBeat(activity, adContentView, maxWaitTime, listener);
            } else {
                if (BoxNatvieAdManager.this.debugMode) {
                    Log.v("NatvieAdManger", "native show Ad ：" + " sbow  showAd ad");
                }
                if (isShowToast) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            if (mContext != null) {
                                try {
                                    Toast.makeText(mContext, BoxNatvieAdManager.this.partname + ":" + mTempUesAd.adType + ":show", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }

                            }
                        }
                    });
                }
                mNativeAd.showAd(activity, adContentView, this.layoutRes, new AdShowListener() {
                    @Override
                    public void onAdImpressing() {
                        super.onAdImpressing();
                        if (listener != null) {
                            listener.showSucc();
                        }
                    }
                });
                // Clearing the ad stops it from being shown twice; the next showAd finds null and
                // starts a new load.
                mNativeAd = null;
            }

        }

        /**
         * Adds 300 ms before each wait. With maxWaitTime 1000, the checks see 300, 600, 900 and
         * then 1200; at 1200, with no ad, the result is showFail(0). A maxWaitTime of 0 or less
         * still waits one beat before failing.
         */
        private void doOverTimeBeat(final Activity activity, final ViewGroup adContentView, final long maxWaitTime, final NativeAdMangerShowAdListener listener) {
            this.elapsedTime += 300L;
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    if (BoxNatvieAdManager.this.debugMode) {
                        Log.v("NatvieAdManger", (new StringBuilder("show ad do beat ：")).append(String.valueOf(ShowAdHelper.this.elapsedTime)).toString());
                    }

                    if (ShowAdHelper.this.elapsedTime < maxWaitTime && mNativeAd == null) {
                        ShowAdHelper.this.doOverTimeBeat(activity, adContentView, maxWaitTime, listener);
                    } else if (ShowAdHelper.this.elapsedTime >= maxWaitTime && mNativeAd == null) {
                        if (listener != null) {
                            listener.showFail(0);
                        }

                    } else if (mNativeAd != null) {
                        if (isShowToast) {
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                public void run() {
                                    if (mContext != null) {
                                        try {
                                            Toast.makeText(mContext, BoxNatvieAdManager.this.partname + ":" + mTempUesAd.adType + ":show", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                        }

                                    }
                                }
                            });
                        }

                        Log.v("NatvieAdManger", (new StringBuilder("show ad beat ：")).append("get ad and begin show").append(" past time = ").append(String.valueOf(ShowAdHelper.this.elapsedTime)).toString());
                        mNativeAd.showAd(activity, adContentView, ShowAdHelper.this.layoutRes, new AdShowListener() {
                            @Override
                            public void onAdImpressing() {
                                super.onAdImpressing();
                                if (listener != null) {
                                    listener.showSucc();
                                }
                            }
                        });
                        mNativeAd = null;
                    }
                }
            }, 300L);
        }

        /**
         * Base with empty methods for INativeAd show callbacks; the anonymous subclasses in showAd
         * and doOverTimeBeat override only onAdImpressing, to report showSucc.
         */
        public class AdShowListener implements INativeAd.onIntAdShowListener {

            public void onAdClose() {
            }

            public void onAdOpen() {
            }

            public void onClicked() {
            }

            public void onAdImpressing() {
            }

            public void onAdNull() {
            }
        }
    }

    /**
     * The code above sends reloadAd when no ad is ready and waiting starts, showSucc when the ad
     * makes an impression, and showFail(0) when the wait ends without an ad.
     */
    public interface NativeAdMangerShowAdListener {
        void showSucc();

        void showFail(int errorCode);

        void reloadAd();

        void onAdColse();

        void onAdClick();
    }

    /**
     * loadFail gets -1 when no ids were found, ERROR_NOT_ALLOW_LOAD when no queued source may
     * load, and 0 when every source tried has failed.
     */
    public interface NativeAdMangerLoadAdListener {
        void HaveValidAd();

        void AdNowLoading();

        void loadSucc();

        void loadFail(int errorCode);
    }
}
