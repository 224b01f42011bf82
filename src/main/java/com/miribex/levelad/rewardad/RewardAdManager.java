/*
 * Manages rewarded ads for one named placement, with one cached manager per part name. The manager
 * builds ad objects from an id list, loads them one after another until one succeeds, and shows
 * the loaded ad, waiting up to a timeout when needed. Loading runs through RewardAdLoaderHelper:
 * the id list is fetched on a background executor and handed back on the main thread, then the
 * candidates are queued and tried in order, each failure moving on to the next. Showing runs
 * through a fresh RewardAdShowHelper per call, which either shows mRewardAd at once or polls every
 * 300 ms until it appears or the timeout passes. Both helpers share the manager's mRewardAd,
 * mTempRewardAd, partAdList, mContext and user-cancel flag.
 */
package com.miribex.levelad.rewardad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miribex.levelad.AdSetUpListener;
import com.miribex.levelad.LevelAdIdsBuild;
import com.miribex.utils.AdFlurryPointUtil;
import com.miribex.utils.CachedThreadExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RewardAdManager {
    private static final String TAG = "RewardAdManager";
    /**
     * Set only through setDebugMode and never reset here. When true, the fetched id list is
     * replaced by the fixed admob list and extra log lines are written.
     */
    private boolean isDebugMode = false;
    /**
     * When set, short toasts with the part name and ad unit id are shown at each load start,
     * failure, success and show.
     */
    private boolean isShowToast = false;

    //========================================================//ID LIST
    public class AdIDList{
        public Context context;
        /**
         * Only the context is kept. The id lookup reads the enclosing manager's own partname
         * field.
         */
        public AdIDList(Context context, String partname){
            this.context = context;
        }

        /**
         * Called only from the executor task in getIdList, so this lookup runs off the main
         * thread.
         */
        private List<LevelAdIdsBuild.IdsInfo> getPartNameNetIdList(){
            List<LevelAdIdsBuild.IdsInfo> idsInfoList = LevelAdIdsBuild.creatLevelAdisBuild(this.context,partname).getIdlist();
            return idsInfoList;
        }

        /**
         * Builds three entries with the same admob id and type. They replace the fetched list when
         * debug mode is on.
         */
        private List<LevelAdIdsBuild.IdsInfo> getAdmobTestIdList(){
            List<LevelAdIdsBuild.IdsInfo> idsInfoList = new ArrayList<>();
            LevelAdIdsBuild.IdsInfo info = new LevelAdIdsBuild.IdsInfo();
            info.setId("ca-app-pub-3940256099942544/5224354917");
            info.setAdtype("admob");
            idsInfoList.add(info);

            LevelAdIdsBuild.IdsInfo info1 = new LevelAdIdsBuild.IdsInfo();
            info1.setId("ca-app-pub-3940256099942544/5224354917");
            info1.setAdtype("admob");
            idsInfoList.add(info1);

            LevelAdIdsBuild.IdsInfo info2 = new LevelAdIdsBuild.IdsInfo();
            info2.setId("ca-app-pub-3940256099942544/5224354917");
            info2.setAdtype("admob");
            idsInfoList.add(info2);
            return idsInfoList;
        }

        /**
         * Fetches the list on a cached-thread executor and delivers it on the main thread through
         * a main-looper Handler, so the callback may touch UI state. In debug mode the fetched
         * list is still requested, then dropped for the fixed list. With a null listener the
         * result is discarded.
         */
        public void getIdList(final AdSetUpListener setUpListener){
            CachedThreadExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final List<LevelAdIdsBuild.IdsInfo> idsInfoList = getPartNameNetIdList();
                    final List<LevelAdIdsBuild.IdsInfo> finallist=isDebugMode?getAdmobTestIdList():idsInfoList;

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(setUpListener!=null)setUpListener.onAdSetUpFinish(finallist);
                        }
                    });
                }
            });
        }
    }

    /**
     * One manager per part name, created on first request and held in this static map. A null part
     * name is a valid HashMap key and gets its own instance.
     */
    private static HashMap<String,RewardAdManager> _HsInstance = new HashMap<>();
    /**
     * Repeated calls with the same part name return the same instance, so debug, toast and timeout
     * settings made on it carry over to every caller.
     */
    public static RewardAdManager getInstance(String partname){
        {
            RewardAdManager intance = _HsInstance.get(partname);
            if(intance==null){
                _HsInstance.put(partname,new RewardAdManager(partname));
                intance = _HsInstance.get(partname);
            }
            return intance;
        }
    }

//========================================================//RewardAd Load

    public interface OnRewardAdManagerLoadListener{
        /**
         * HaveValidAd is followed at once by loadSucc when an ad is already loaded. AdNowLoading
         * answers a call made while a load is running.
         */
        void HaveValidAd();
        void AdNowLoading();
        /**
         * Receives ERROR_NOT_ALLOW_LOAD when the queue runs out of loadable ads, or
         * ERROR_AD_LOAD_FAIL when there are no candidates at all.
         */
        void loadFail(int num );
        void loadSucc();
    }

    /**
     * Reported when every queued ad was skipped as not allowed or failed to load.
     */
    public static int ERROR_NOT_ALLOW_LOAD =1382;
    /**
     * Worked value: 1382 - 512 = 870. It is computed once at class initialisation from the value
     * of ERROR_NOT_ALLOW_LOAD at that moment.
     */
    public static int ERROR_AD_LOAD_FAIL=ERROR_NOT_ALLOW_LOAD-512;
    /**
     * Drives a waterfall load: candidates from partAdList are copied into pendingAds and tried one
     * at a time, with isLoading and isLoaded keeping loads from overlapping.
     */
    public class RewardAdLoaderHelper{
        /**
         * activity and listener are stored when a fresh load begins, so failure callbacks can
         * resume the queue with them. activity is cleared on success.
         */
        public Activity activity;
        public OnRewardAdManagerLoadListener listener;
        private boolean isLoaded=false;
        private boolean isLoading =false;
        /**
         * Per-load queue, rebuilt from partAdList on each fresh load and polled from the head.
         */
        public Queue<NorraTecRewardAd> pendingAds = new LinkedList<>();

        /**
         * Skips queued ads whose allowedLoad is false, then starts loading the first allowed one
         * and calls setupTimeOut on it. If the queue is empty, it reports ERROR_NOT_ALLOW_LOAD and
         * clears isLoading so the next loadAd starts over. Example: a queue of [A not allowed, B]
         * loads B; a queue of [A not allowed] reports 1382.
         */
        private void doLoadNext (final Activity activity, final OnRewardAdManagerLoadListener listener) {
            mTempRewardAd = pendingAds.poll();
            // Each poll removes the ad from the queue, so a skipped ad is not tried again in this
            // load.
            while (null != mTempRewardAd && !mTempRewardAd.allowedLoad()) {
                mTempRewardAd = pendingAds.poll();
                if (null == mTempRewardAd) {
                    break;
                }
            }
            if (null != mTempRewardAd) {
                // One analytics point is sent per attempt, and only when the part name is
                // non-empty.
                if (!TextUtils.isEmpty(partname)){
                    AdFlurryPointUtil.sendFlurryPoint(partname+ "_ad_load", "df", "ad_request");
                }
                mTempRewardAd.loadAd(activity,new RewardAdLoadListener(listener));
                if (isDebugMode) Log.v(TAG, "ad load first ad");

                if(isShowToast){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(mContext!=null){
                                try{
                                    Toast.makeText(mContext, partname + ":" + mTempRewardAd.adUnitId+":startload",
                                            Toast.LENGTH_SHORT).show();
                                }catch (Exception e){
                                }
                            }
                        }
                    });
                }

                mTempRewardAd.setupTimeOut();
            } else {
                if (null != listener) {
                    listener.loadFail(ERROR_NOT_ALLOW_LOAD);
                }
                isLoading = false;
                return;
            }
        }

        /**
         * Order matters: an already ready ad is reported first, then a running load, and only
         * otherwise is state reset and a new waterfall started. mContext is refreshed from the
         * activity on every call, early returns included. An empty partAdList is first filled from
         * the fetched id list, keeping only ads whose allowedLoad is true; later loads reuse that
         * list.
         */
        public void loadAd(final Activity activity, final OnRewardAdManagerLoadListener listener){
            mContext = activity.getApplicationContext();
            if (isDebugMode) Log.v(TAG, "loadAd method was call");

            // isLoaded stays true after a show clears mRewardAd. The non-null check is what sends
            // a used ad back through a fresh load.
            if(isLoaded&&mRewardAd!=null){
                doWithLoaded(activity,listener );
                return;
            }

            if(isLoading){
                doWithLoading(activity,listener);
                return;
            }

            this.activity=activity;
            this.listener=listener;

            // State is reset before the asynchronous id fetch, so a second call made during the
            // fetch sees isLoading and gets AdNowLoading.
            pendingAds.clear();
            isLoading=true;
            isLoaded=false;
            mRewardAd=null;

            if (null != partAdList && 0 < partAdList.size()) {
                startLoadAd(activity,listener);
            } else {
                // The callback runs on the main thread. A null or empty id list leaves partAdList
                // empty, and startLoadAd then reports ERROR_AD_LOAD_FAIL.
                new AdIDList(activity.getApplicationContext(), partname).getIdList(new AdSetUpListener() {
                    public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> idlist) {
                        if (null != idlist && 0 < idlist.size()) {
                            for (final LevelAdIdsBuild.IdsInfo entry : idlist) {
                                NorraTecRewardAd norraTecRewardAd = RewardAdCreator.creatAd(activity.getApplicationContext(), entry.getAdtype(), entry.getId());
                                if (norraTecRewardAd.allowedLoad()) {
                                    partAdList.add(norraTecRewardAd);
                                }
                            }
                        }

                        startLoadAd(activity,listener);
                    }
                });
            }
        }

        private void doWithLoading(Context context ,OnRewardAdManagerLoadListener listener ){
            if (isDebugMode) Log.v(TAG, "loadAdWithStatus ad is loading");
            if (null != listener) {
                listener.AdNowLoading();
            }
        }

        /**
         * Reports an ad that is already loaded; no load is started.
         */
        private void doWithLoaded(final Activity activity  ,final OnRewardAdManagerLoadListener listener){
            if (isDebugMode) Log.v(TAG, "loadAd: have ad loaded");
            if (null != listener) {
                listener.HaveValidAd();
                listener.loadSucc();
            }
        }

        /**
         * Clears partAdList at once and refills it only when the fetch returns on the main thread.
         * No load is started.
         */
        private void setupPartADlist(final Context context){
            partAdList.clear();
            new AdIDList(context, partname).getIdList(new AdSetUpListener() {
                public void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> idlist) {
                    if (null != idlist) {
                        for (final LevelAdIdsBuild.IdsInfo entry : idlist) {
                            NorraTecRewardAd norraTecRewardAd = RewardAdCreator.creatAd(context,entry.getAdtype(), entry.getId());
                            if (norraTecRewardAd.allowedLoad()) {
                                partAdList.add(norraTecRewardAd);
                            }
                        }
                    }
                }
            });
        }

        /**
         * With no candidates, reports ERROR_AD_LOAD_FAIL (870) and ends the load. Otherwise it
         * queues every candidate in list order and starts the first attempt.
         */
        private void startLoadAd(final Activity activity, final RewardAdManager.OnRewardAdManagerLoadListener  listener){
            if (partAdList.size()<=0) {
                if (null != listener) {
                    listener.loadFail(ERROR_AD_LOAD_FAIL);
                }
                isLoading = false;
                return;
            }

            // pendingAds was cleared in loadAd, so the queue holds exactly this load's candidates.
            for (int i = 0; i < partAdList.size(); i++) {
                pendingAds.add(partAdList.get(i));
            }
            doLoadNext(activity, listener);
        }

        /**
         * Receives one ad's load result and either moves the waterfall on or finishes it.
         */
        public class RewardAdLoadListener  implements NorraTecRewardAd.OnRewardAdLoadListener {
            private OnRewardAdManagerLoadListener  mListner;
            public  RewardAdLoadListener(OnRewardAdManagerLoadListener listner){
                this.mListner =listner;
            }

            @Override
            public void loadFailed() {
                if (!TextUtils.isEmpty(partname)){
                    AdFlurryPointUtil.sendFlurryPoint(partname+ "_ad_load", "df", "ad_fail");
                }

                if(isShowToast){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(mContext!=null){
                                try{
                                    Toast.makeText(mContext, partname + ":" + mTempRewardAd.adUnitId+":load fail",
                                            Toast.LENGTH_SHORT).show();
                                }catch (Exception e){
                                }
                            }
                        }
                    });
                }

                doLoadNext(activity,listener);
            }

            /**
             * Finds the ad's position in partAdList by reference identity, or returns -1. Used
             * only for the debug log.
             */
            private int getRewardAdIndex(NorraTecRewardAd ad) {
                for (int i = 0; i <partAdList.size(); i++) {
                    if (ad == partAdList.get(i)) {
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public void loadSuccess() {
                if (isDebugMode) {
                    int index = getRewardAdIndex(mTempRewardAd);
                    Log.v(TAG, "ad load success " + index);
                }
                if(isShowToast){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(mContext!=null){
                                try{
                                    Toast.makeText(mContext, partname + ":" + mTempRewardAd.adUnitId + ":loaded",
                                            Toast.LENGTH_SHORT).show();
                                }catch (Exception e){
                                }
                            }
                        }
                    });
                }

                // Drops the activity reference, which is needed only while further attempts may
                // follow.
                activity=null;
                mRewardAd=mTempRewardAd;
                isLoading=false;
                isLoaded=true;
                if (!TextUtils.isEmpty(partname)){
                    AdFlurryPointUtil.sendFlurryPoint(partname+ "_ad_load", "df", "ad_loaded");
                }
                if (null != listener) {
                    listener.loadSucc();
                }
            }
        }
    }

//========================================================//RewardAd Show
    public interface OnRewardAdManagerShowAdListener {
        //广告未就绪 正在加载或需要重新加载广告
        void reloadAd();
        //显示成功
        void showSucc();
        //广告显示被用户关闭
        void onAdColse();
        //获得奖励
        void onAdEarn();
        //被点击
        void onAdClick();
        //在规定时间内未能显示广告
        void onAdTimeOut();
        //显示失败
        void showFail(int num);
    }

    /**
     * A new instance is created for each manager showAd call, so elapsedTime and the Handler
     * belong to one show request. The no-argument Handler binds to the Looper of the thread that
     * constructs the helper.
     */
    public class RewardAdShowHelper{
        public Handler handler= new Handler();
        public long elapsedTime;
        /**
         * Polls for a ready ad every 300 ms. elapsedTime is advanced before each post, so at each
         * check it equals the time waited. Example with timeOut 1000: checks at 300, 600 and 900
         * find no ad and post again, and the check at 1200 reports onAdTimeOut. A ready ad found
         * at any check is shown at once, even past the timeout. A user cancel stops scheduling
         * before the next post.
         */
        private void doOverTimeBeat(final Activity activity, final long  timeOut, final RewardAdLoaderHelper loaderHelper, final OnRewardAdManagerShowAdListener listener){
            elapsedTime+=300L;
            if(isUserCancel()){ return; }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isDebugMode)Log.v(TAG,"show ad do beat ："+String.valueOf(elapsedTime));
                    if(elapsedTime <timeOut &&mRewardAd==null){ //时间没有超 继续看 - 广告没有加载好
                        doOverTimeBeat(activity ,timeOut,loaderHelper,listener);
                        return;
                    }else if(elapsedTime >= timeOut &&mRewardAd==null){//如果时间到了  则判断哪个当前广告对象是否为空 则提示超时失败
                        // The timeout is reported, and its analytics point sent, only when a
                        // listener is present.
                        if(null!=listener){
                            if (!TextUtils.isEmpty(partname)){
                                AdFlurryPointUtil.sendFlurryPoint(partname+ "_ad_load", "df", "ad_watch_overtime");
                            }
                            listener.onAdTimeOut();
                        }
                        return;
                    }else{//不为空则直接播放广告
                        if(mRewardAd!=null){
                            if(isDebugMode)Log.v(TAG,"show ad beat ：get ad and begin show past time = "+String.valueOf(elapsedTime));
                            if(isUserCancel()){
                                return;
                            }else{

                                if(isShowToast){
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{
                                                Toast.makeText(mContext, partname + ":" + mRewardAd.adUnitId + ": show",
                                                        Toast.LENGTH_SHORT).show();
                                            }catch (Exception e){
                                            }
                                        }
                                    });
                                }

                                mRewardAd.showAd(activity ,new InnerAdShowListener(listener));//控制显示
                            }
                        }
                    }
                }
            },300L);
        }

        /**
         * Forwards show events to the caller's listener. A failure or dismissal clears mRewardAd,
         * so the next showAd or load starts a new load.
         */
        public class InnerAdShowListener implements NorraTecRewardAd.OnRewardAdShowListener {
            public OnRewardAdManagerShowAdListener listener;
            public  InnerAdShowListener(OnRewardAdManagerShowAdListener listener_){
                this.listener=listener_;
            }
            @Override
            public void onUserEarnedReward(boolean b, String s) {
                if (null != listener) {
                    listener.onAdEarn();
                }
            }

            @Override
            public void onAdNotReady() {
            }

            @Override
            public void onAdFailedToShowFullScreenContent(int i) {
                if (null != listener) {
                    listener.showFail(i);
                }
                RewardAdManager.this.mRewardAd=null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (null != listener) {
                    listener.onAdColse();
                }
                RewardAdManager.this.mRewardAd=null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if (null != listener) {
                    listener.showSucc();
                }
            }

            @Override
            public void onAdClicked() {
            }
        }

        /**
         * Resets this request's timer and clears the cancel flag, then picks a path. In debug with
         * timeout mode set, it always polls. While a load is running it signals reloadAd and
         * polls. With no ready ad it signals reloadAd, starts a load and polls. Otherwise it shows
         * the ready ad at once unless cancelled.
         */
        public void showAd(final Activity activity, final long  timeOut, final RewardAdLoaderHelper loaderHelper, final OnRewardAdManagerShowAdListener listener){
            this.elapsedTime=0l;
            RewardAdManager.this.setUserCancel(false);
            if(isDebugMode && isShowTimeOutMode) { //测试模式 使用测试时间策略
                doOverTimeBeat(activity ,timeOut,loaderHelper ,listener);
            }else{//正常逻辑
                if(loaderHelper.isLoading){//正在加载 直接开启beat
                    if (null != listener) {
                        listener.reloadAd();
                    }
                    if(isDebugMode)Log.v(TAG,"reward show Ad ： show showAd ad is loading and beat");
                    doOverTimeBeat(activity ,timeOut,loaderHelper ,listener);
                }else if(mRewardAd==null){ //eg 上次广告加载失败的情况 请广告
                    if (null != listener) {
                        listener.reloadAd();
                    }
                    if(isDebugMode)Log.v(TAG,"native show Ad ： show showAd ad is no ad reload and bet");
                    if (!TextUtils.isEmpty(partname)){
                        AdFlurryPointUtil.sendFlurryPoint(partname+ "_ad_load", "df", "ad_watch_request");
                    }
                    // The load gets no listener; its outcome is seen only through mRewardAd by the
                    // polling that follows.
                    loaderHelper.loadAd(activity, null);
                    doOverTimeBeat(activity ,timeOut,loaderHelper ,listener);
                }else{
                    if(isDebugMode)Log.v(TAG,"native show Ad ： sbow  showAd ad");
                    if(isUserCancel()){
                        return;
                    }else{

                        if(isShowToast){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        Toast.makeText(mContext, partname + ":" + mRewardAd.adUnitId + ": show",
                                                Toast.LENGTH_SHORT).show();
                                    }catch (Exception e){
                                    }
                                }
                            });
                        }

                        mRewardAd.showAd(activity ,new InnerAdShowListener(listener));
                    }
                }
            }
        }
    }

//========================================================//

    private boolean isShowTimeOutMode=false;
    /**
     * The key this manager was registered under. It prefixes toast text and analytics point names,
     * and the points are sent only when it is non-empty.
     */
    private String partname;

    /**
     * Takes effect only together with debug mode: showAd then skips its readiness checks and
     * always polls.
     */
    public void setShowTimeOutMode(){
        isShowTimeOutMode=true;
    }

    public  void setDebugMode(){
        isDebugMode=true;
    }

    public void setShowToast(){
        isShowToast=true;
    }

    /**
     * These static accessors let code holding a manager read or replace its private state.
     */
    public static boolean isDebugMode(RewardAdManager manager ){ return manager.isDebugMode; }
    public static boolean isShowTimeOutMode(RewardAdManager manager ){ return manager.isShowTimeOutMode; }

    private RewardAdManager(final String partname_ ){
        this.partname=partname_;
    }

    /**
     * Shared across show requests. It is cleared at the start of each showAd and checked before
     * each poll is scheduled and before each show.
     */
    private boolean isUserCancel;
    public boolean isUserCancel(){
        return isUserCancel;
    }
    public static boolean isUserCancel2( RewardAdManager manager){ return manager.isUserCancel;}
    public void setUserCancel(final boolean userCance){
        this.isUserCancel=userCance;
    }


    /**
     * The ad whose load is in progress. The toasts read it, and success promotes it to mRewardAd.
     */
    private NorraTecRewardAd mTempRewardAd;
    /**
     * The loaded ad that is ready to show. It stays null until a load succeeds and becomes null
     * again after a show fails or is dismissed.
     */
    private NorraTecRewardAd mRewardAd;
    /**
     * Candidate ads built from the id list, in list order. They are filled once and reused by
     * later loads while the list is non-empty.
     */
    private List<NorraTecRewardAd> partAdList = new ArrayList<>();

    public static boolean isShowToast(RewardAdManager manager ){ return manager.isShowToast; }
    public static List  getPartAdList(RewardAdManager manager ){ return manager.partAdList; }
    public static Context getContext(RewardAdManager manager){ return manager.mContext; }
    /**
     * Each setter returns the value it just assigned.
     */
    public static Context setContext(RewardAdManager manager, final Context context ){ return manager.mContext=context; }
    public  static NorraTecRewardAd getRewardAd(RewardAdManager manager){ return manager.mRewardAd; }
    public  static NorraTecRewardAd setRewardAd(RewardAdManager manager ,  final  NorraTecRewardAd rewardAd ){ return manager.mRewardAd=rewardAd; }
    public static NorraTecRewardAd getTempRewardAd(RewardAdManager manager){ return manager.mTempRewardAd; }
    public  static NorraTecRewardAd setTempRewardAd(RewardAdManager manager, final  NorraTecRewardAd rewardAd){ return manager.mTempRewardAd=rewardAd; }

    public  static String getPartname(RewardAdManager manager ){ return manager.partname; }
    /**
     * Application context from the activity of the last loadAd call. The toasts use it, and the
     * load-path toasts are skipped when it is null.
     */
    private Context mContext;

    /**
     * One loader per manager, so load and showAd share its isLoading and isLoaded state.
     */
    public RewardAdLoaderHelper loaderHelper=new RewardAdLoaderHelper();
    public void load(final Activity activity, final OnRewardAdManagerLoadListener listener){
        loaderHelper.loadAd(activity,listener);
    }

    /**
     * Each call gets a new show helper with its own timer while sharing this manager's loader and
     * ready ad.
     */
    public void showAd(final Activity activity, final long  timeOut, final OnRewardAdManagerShowAdListener listener){
        new RewardAdShowHelper().showAd(activity ,timeOut,loaderHelper ,listener);
    }

    /**
     * Calls dispose on each non-null candidate. partAdList itself is not cleared, so the disposed
     * entries stay in it.
     */
    public void dispose() {
        for (NorraTecRewardAd ad : partAdList) {
            if(null!=ad)ad.dispose();
        }
    }


}
