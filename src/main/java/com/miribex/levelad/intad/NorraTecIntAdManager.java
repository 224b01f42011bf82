/*
 * Keeps one interstitial manager per placement id and serves a single ready ad from a queue of
 * sources. loadAd fetches the placement's id list on a background thread and builds one source per
 * entry. It then loads the sources one after another; the first success becomes loadedAd, and a
 * failure moves on to the next source. showAd shows loadedAd at once if one is ready. Otherwise it
 * starts or waits on a load and polls every 300 ms until an ad appears or the timeout passes. The
 * load listener and the show listener both update isLoading, isAdReady and loadedAd, and both
 * paths read them.
 */
package com.miribex.levelad.intad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.miribex.levelad.AdSetUpListener;
import com.miribex.levelad.LevelAdIdsBuild;
import com.miribex.utils.CachedThreadExecutor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 按广告位 id 管理插屏广告队列，依次加载，第一个加载成功的广告用于展示。
 */

public class NorraTecIntAdManager {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Entries are created on first request and are never removed in this code, so each manager
     * lives as long as the class.
     */
    private static HashMap<String, NorraTecIntAdManager> _HsInstance =  new HashMap<>();

    /**
     * Holds the sources not yet tried in the current pass, in list order; it is refilled from the
     * id list only when it is empty at loadAd time.
     */
    public Queue<NorraTecIntAd> adQueue = new LinkedList<>();
    /**
     * True from loadAd until the id list arrives, and again from startLoad until a source succeeds
     * or the queue runs out.
     */
    public boolean isLoading = false;
    /**
     * Set together with loadedAd on success; cleared when the ad shows or fails to show, or when
     * every source fails.
     */
    public boolean isAdReady = false;
    /**
     * Reset by startLoad and incremented each time a failure moves on to another source; with
     * three sources where all fail, it ends at 2.
     */
    public int loadFailCount = 0;
    public NorraTecIntAd loadedAd;
    public IntAdShowHelper showHelper = new IntAdShowHelper();
    /**
     * Set by cancelShowAd and reset by every manager showAd; it stops only the polling beat.
     */
    public boolean showCancelled = false;
    public boolean debugMode = false;
    private boolean isShowToast = false;

    private String mPId;
    private Context mContext;

    private NorraTecIntAdManager(String id){
        this.mPId = id;
    }

    /**
     * Returns the same manager for the same pid; the first call for a pid creates and stores it.
     */
    public static NorraTecIntAdManager getInstace(String pid){
        if(_HsInstance.get(pid) == null){
            NorraTecIntAdManager mananger = new NorraTecIntAdManager(pid);
            _HsInstance.put(pid, mananger);
        }
        return _HsInstance.get(pid);
    }

    public class IntAdShowHelper{
        /**
         * Handler() binds to the looper of the thread that creates it, so the manager must be
         * constructed on a thread that has a Looper, or construction throws.
         */
        public Handler handler = new Handler();
        /**
         * Milliseconds counted by beats since the last showAd reset it.
         */
        public long elapsedTime;

        public OnIntAdShowListener showListener;

        // Polls every 300 ms until an ad is loaded or the timeout is reached.
        private void doOverTimeBeat(final Activity con, final long timeout,
                                    final OnIntAdManagerShowAdListener managerShowAdListener){
            // Time is added before the delay, so with a 1000 ms timeout the checks see 300, 600,
            // 900 and then 1200, and onAdTimeOut fires after about 1200 ms.
            elapsedTime += 300;
            // Cancellation is seen only when the next beat would be scheduled; a beat already
            // posted still runs once and can still show the ad or report the timeout.
            if(showCancelled){
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(debugMode){
                        Log.v("IntAdManager","show int ad do beat ："+elapsedTime );
                    }
                    // Still within time and nothing loaded, so another beat is scheduled; once
                    // time has run out with nothing loaded, only the timeout is reported.
                    if(elapsedTime < timeout && getOuterManager().loadedAd ==null){
                        doOverTimeBeat(con, timeout, managerShowAdListener);

                    } else if(elapsedTime >= timeout && getOuterManager().loadedAd ==null){
                        if(managerShowAdListener!=null){
                            managerShowAdListener.onAdTimeOut();
                        }
                    }else {
                        if(getOuterManager().loadedAd!=null){
                            if(debugMode){
                                Log.v("IntAdManager","show ad beat ："+"get ad and begin show past time = "+elapsedTime );
                            }
                            if(isShowToast){

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(NorraTecIntAdManager.this.mContext!=null){
                                            try{
                                                Toast.makeText(NorraTecIntAdManager.this.mContext,
                                                        mPId+":"+loadedAd.adId+":show", Toast.LENGTH_SHORT).show();
                                            }catch (Exception e){

                                            }
                                        }
                                    }
                                });
                            }
                            // Uses the show listener made by the latest showAd call.
                            getOuterManager().loadedAd.showAd(con, showListener);
                        }
                    }
                }
            }, 300);
        }

        final NorraTecIntAdManager getOuterManager(){
            return NorraTecIntAdManager.this;
        }

        public void showAd(Activity con, long timeout, OnIntAdManagerShowAdListener managerShowAdListener){
            // Ends the beat chain of an earlier show so only this call's chain uses elapsedTime.
            handler.removeCallbacksAndMessages(null);
            elapsedTime = 0;
            // A new wrapper on every call, so ad callbacks reach this call's manager listener.
            showListener = new OnIntAdShowListener(managerShowAdListener);
            // A load is already running. reloadAd is still reported. With timeout of zero or less
            // no beat starts, so the ad is not shown even when the load finishes.
            if(isLoading){
                if(managerShowAdListener!=null){
                    managerShowAdListener.reloadAd();
                }

                if(debugMode){
                    Log.v("IntAdManager","Init show Ad ："+" show showAd ad is loading and beat");
                }

                if(timeout>0){
                    doOverTimeBeat(con, timeout, managerShowAdListener);
                }
            }else if(loadedAd!=null && isAdReady){
                if(debugMode){
                    Log.v("IntAdManager","Int  show Ad ："+" sbow  showAd ad");
                }
                if(isShowToast){

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(NorraTecIntAdManager.this.mContext!=null){
                                try{
                                    Toast.makeText(NorraTecIntAdManager.this.mContext,
                                            mPId+":"+loadedAd.adId+":show", Toast.LENGTH_SHORT).show();
                                }catch (Exception e){

                                }
                            }
                        }
                    });
                }
                // Ready ad: shown at once, and timeout plays no part.
                loadedAd.showAd(con, showListener);
            }else {
                if(managerShowAdListener!=null){
                    managerShowAdListener.reloadAd();
                }
                if(debugMode){
                    Log.v("IntAdManager","Init show Ad ："+" show showAd ad is no ad reload and bet");
                }
                // A null listener is passed, so the result reaches the caller only through the
                // beat finding loadedAd.
                loadAd(con, null);
                if(timeout>0){
                    doOverTimeBeat(con, timeout, managerShowAdListener);
                }
            }
        }

    }


    /**
     * An empty queue returns without touching isLoading or notifying the listener.
     */
    private void startLoad(final Activity con, final OnIntAdManagerLoadListener loadListener){
        if(adQueue.size() == 0){
            return;
        }
        isLoading = true;
        loadFailCount = 0;
        final NorraTecIntAd ad = adQueue.poll();
        // Toasts run only after setShowToast(true); they are posted to the main looper and any
        // exception they throw is ignored.
        if(isShowToast){

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try{
                        Toast.makeText(NorraTecIntAdManager.this.mContext,
                                mPId+":"+ad.adId+":start load", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }
                }
            });
        }
        // Each source gets its own listener, which carries the activity and the caller's listener
        // on to the next source if this one fails.
        ad.loadAd(con, new AdLoaderListenr(con, loadListener));
    }

    /**
     * Affects only the polling beat; an ad whose showAd has already been called is not stopped.
     */
    public void cancelShowAd(){
        showCancelled = true;
    }

    public void loadAd(final Activity con,  final OnIntAdManagerLoadListener loadListener){
        // The application context is stored for toasts even when the call returns early below.
        mContext = con.getApplicationContext();
        // A running load or a ready ad makes this a no-op; a ready ad is replaced only after a
        // show clears isAdReady.
        if(isLoading){
            return;
        }
        if(isAdReady){
            return;
        }
        try{

            // Sources left over from an earlier successful pass are loaded without fetching the id
            // list again.
            if(adQueue!=null && adQueue.size()>0){
                startLoad(con, loadListener);
            }else {
                final Context context = con.getApplicationContext();
                final AdSetUpListener setUpListenr = new AdSetUpListener(){

                    @Override
                    public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> list) {
                        // Cleared on arrival; startLoad sets it again when there is something to
                        // load.
                        isLoading = false;
                        // Missing or empty id list: nothing is queued, isLoading is left false so a
                        // later loadAd tries again, and the listener gets code 0.
                        if(list == null || list.size() ==0){
                            if(loadListener!=null){
                                loadListener.loadFail(0);
                            }
                            return;
                        }
                        // One source per entry, in list order, built from the entry's type and id.
                        for(int i =0 ; i < list.size(); i++){
                            LevelAdIdsBuild.IdsInfo info = list.get(i);
                            NorraTecIntAd ad = IntAdCreator.creatIntAd(con.getApplicationContext(), info.getAdtype(), info.getId());

                            adQueue.add(ad);
                        }

                        startLoad(con,loadListener);
                    }
                };
                // Reads the id list in the background, then hands it to the listener on the main thread.
                CachedThreadExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The id list is built on the executor thread; only the listener call is
                        // moved to the main thread.
                        final List<LevelAdIdsBuild.IdsInfo> idList =
                                LevelAdIdsBuild.creatLevelAdisBuild(context, mPId).getIdlist();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(setUpListenr!=null){
                                    setUpListenr.onAdSetUpFinish(idList);
                                }
                            }
                        });
                    }
                });
                // The pending id-list fetch counts as a running load until the list arrives.
                isLoading = true;

            }
        }catch (Exception e){}

    }

    public void setDebugMode(){
        debugMode = true;
    }
    public void setShowToast(boolean isShowToast){
        this.isShowToast = isShowToast;
    }


    /**
     * maxTime is the polling limit in milliseconds; zero or less turns off waiting for a load that
     * is not finished.
     */
    public void showAd(Activity con, long maxTime,  OnIntAdManagerShowAdListener showListener){
        showCancelled = false;
        showHelper.showAd(con,maxTime, showListener);
    }

    /**
     * In the shown code, loadFail always receives 0.
     */
    public interface OnIntAdManagerLoadListener{
        public void loadSucc();
        public void loadFail(int failTime);
    }

    public interface OnIntAdManagerShowAdListener{
        public void showSucc();
        public void showFail(int showTime);
        public void onAdClick();
        public void onAdColse();
        public void onAdTimeOut();
        public void reloadAd();
    }

    /**
     * One instance per source attempt; on failure it creates the next one for the following
     * source.
     */
    public class AdLoaderListenr implements NorraTecIntAd.OnIntAdLoadListener{
        public Activity con;

        public NorraTecIntAdManager.OnIntAdManagerLoadListener loadListener;

        public AdLoaderListenr(Activity context, NorraTecIntAdManager.OnIntAdManagerLoadListener listener) {
            con = context;
            loadListener = listener;
        }

        @Override
        public void loadSuccess(final NorraTecIntAd ad) {
            // Success ends the pass; sources still in the queue stay there for a later loadAd.
            isAdReady = true;
            isLoading = false;

            loadedAd = ad;
            if(isShowToast){

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(NorraTecIntAdManager.this.mContext!=null){
                            try{
                                Toast.makeText(NorraTecIntAdManager.this.mContext,
                                        mPId+":"+ad.adId+":loaded", Toast.LENGTH_SHORT).show();
                            }catch (Exception e){

                            }
                        }
                    }
                });


            }
            // Drops the activity once the pass is over, so this listener no longer holds it.
            con = null;
            if(loadListener!=null){
                loadListener.loadSucc();
            }
        }

        @Override
        public void loadFailed(final NorraTecIntAd ad, int error) {
            // isLoading stays true while the next source loads with the same activity and caller
            // listener.
            final NorraTecIntAd adnext = adQueue.poll();
            if(adnext!=null){
                loadFailCount+=1;
                if(isShowToast){

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(NorraTecIntAdManager.this.mContext,
                                        mPId + ":" + adnext.adId + ":start load", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    });

                }
                adnext.loadAd(con, new AdLoaderListenr(con, loadListener));
            }else {
                if(isShowToast){

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(NorraTecIntAdManager.this.mContext!=null){
                                try{
                                    Toast.makeText(NorraTecIntAdManager.this.mContext,
                                            mPId+":"+ad.adId+":load fail", Toast.LENGTH_SHORT).show();
                                }catch (Exception e){

                                }
                            }
                        }
                    });


                }
                // Queue exhausted: all flags are cleared and the listener gets 0. Because the
                // queue is now empty, the next loadAd fetches the id list again.
                con = null;
                isAdReady = false;
                isLoading = false;
                if(loadListener!=null){
                    loadListener.loadFail(0);
                }
            }
        }



    }

    /**
     * Bridges one ad's show callbacks to the manager listener. A show or a failed show clears
     * loadedAd and isAdReady, so the next loadAd can run.
     */
    public  class OnIntAdShowListener implements  NorraTecIntAd.OnIntAdShowListener{
        public OnIntAdManagerShowAdListener callback;

        public OnIntAdShowListener(OnIntAdManagerShowAdListener l){
            callback = l;
        }
        @Override
        public void onAdShowed(NorraTecIntAd ad) {
            if(callback!=null){
                callback.showSucc();
            }
            loadedAd = null;
            isAdReady = false;
        }

        @Override
        public void onAdShowFail(NorraTecIntAd ad) {
            if(callback!=null){
                callback.showFail(0);
            }
            loadedAd = null;
            isAdReady = false;


        }

        @Override
        public void onClicked(NorraTecIntAd ad) {
            if(callback!=null){
                callback.onAdClick();
            }

        }

        /**
         * Reported as showFail(0), but loadedAd and isAdReady are left as they are.
         */
        @Override
        public void onAdNull(NorraTecIntAd ad) {
            if(callback!=null){
                callback.showFail(0);
            }

        }

        @Override
        public void onAdClose(NorraTecIntAd ad) {
            if(callback!=null){
                callback.onAdColse();
            }

        }
    }
}
