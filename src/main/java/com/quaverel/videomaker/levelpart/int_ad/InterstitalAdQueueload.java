/*
 * Manages a queue of interstitial ads for one named placement. At construction it builds the
 * candidate list from the configured ad ids. loadAd then works through that list one entry at a
 * time, moving on whenever the current entry reports a load failure, until one succeeds or the
 * list runs out. The flags isLoading, isLoaded and isInterstitialAdShowed drive canShow and
 * showAd, and an instance shows at most one ad. For the "base_intad" placement the app-wide
 * instance lives in ArtCutPasterApp.interstitalAdQueueload, and onAdClosed or a showAd call on a
 * spent or idle queue replaces it with a fresh queue that starts loading at once.
 */
package com.quaverel.videomaker.levelpart.int_ad;

import android.content.Context;

import com.quaverel.videomaker.effect.ArtCutPasterApp;
import com.quaverel.videomaker.levelpart.FbEvent;
import com.miribex.levelad.LevelAdIdsBuild;

import java.util.ArrayList;
import java.util.List;

public class InterstitalAdQueueload  implements IntAd.onIntAdLoadListener, IntAd.onIntAdShowListener {

        private static final String TAG = "viewInterstitalAd";
        /**
         * Read only as the tag of show-point events; being static, one value serves every
         * instance.
         */
        public static String showPosition = "";
        private List<IntAd> partAdList;
        private IntAd cIntAd;
        private String partname;
        /**
         * Index of the next partAdList entry to try; it only grows, so each entry is attempted at
         * most once per instance.
         */
        private int loadindex;
        private boolean isInterstitialAdShowed;
        private boolean isLoaded;
        private boolean isLoading;
        private loadSuccessListener loadSuccessListener;
        private Context mContext;


        public InterstitalAdQueueload(String partname, Context mContext) {
            partAdList = new ArrayList<>();
            loadindex = 0;
            isLoaded = false;
            isLoading = false;
            this.partname = partname;
            this.mContext = mContext;
            setupPartADlist();
        }


        public static void onAdClosed() {
            Context mContext = ArtCutPasterApp.interstitalAdQueueload.getmContext();
            // Expects the app-wide queue to be set already, since its context is reused; the
            // replacement always uses the "base_intad" placement and starts loading at once.
            ArtCutPasterApp.interstitalAdQueueload = new InterstitalAdQueueload("base_intad", mContext);
            ArtCutPasterApp.interstitalAdQueueload.loadAd();
        }


        private void setupPartADlist() {
            isInterstitialAdShowed = false;
            // An empty or null id list leaves partAdList empty, so loadAd stops at the index check
            // and nothing loads.
            List<LevelAdIdsBuild.IdsInfo> idlist = LevelAdIdsBuild.creatLevelAdisBuild(mContext, partname).getIdlist();
            if (idlist != null && idlist.size() > 0) {
                for (LevelAdIdsBuild.IdsInfo idinfo : idlist) {
                    IntAd cad = IntAdCreator.creatIntad(mContext, idinfo.getAdtype(), idinfo.getId());
                    // Entries not allowed to load are dropped here, so loadindex only walks usable
                    // candidates.
                    if (cad.allowedLoad()) {
                        partAdList.add(cad);
                    }
                }

            }
        }

        public boolean canShow(){
            boolean bShow = false;
            // bShow is true when the queue is idle with nothing loaded: every candidate failed, or
            // loading never began because a gate in loadAd stopped it.
            bShow = (!isLoading() && !isLoaded());
            // For the base placement a spent or idle queue reports false; showAd in the same state
            // rebuilds the queue instead of showing.
            if((isInterstitialAdShowed || bShow) && partname.equals("base_intad")){
                return false;
            }
            if(isInterstitialAdShowed){
                return false;
            }
            if(!isLoaded){
                return false;
            }
            if(this.cIntAd == null){
                return false;
            }
            return true;
        }

        public void dispose() {
            // cIntAd is one of these entries, so it is disposed too.
            for (IntAd pad : partAdList) {
                if (pad != null) {
                    pad.dispose();
                }
            }
        }

        public IntAd getCurLoadAd(){
            return this.cIntAd;
        }

        public List<IntAd> getPartAdList() {
            return partAdList;
        }

        public IntAd getcIntAd() {
            return cIntAd;
        }

        public Context getmContext() {
            return mContext;
        }

        public boolean isInterstitialAdShowed() {
            return isInterstitialAdShowed;
        }

        public boolean isLoaded() {
            return isLoaded;
        }

        public boolean isLoading() {
            return isLoading;
        }

        public void loadAd() {
            // Each gate that passes logs the next numbered load-point event, so the last number
            // logged shows which condition stopped loading.
            FbEvent.adLoadPointEvent("01", "");
            if (!IntAdConfig.checkUserType()) {
                return;
            }
            FbEvent.adLoadPointEvent("02", "usertype");
            if (!IntAdConfig.checkShowTimes()) {
                return;
            }
            FbEvent.adLoadPointEvent("03", "showtime");

            if (!IntAdConfig.checkMaxShowCount()) {
                return;
            }
            FbEvent.adLoadPointEvent("04", "showcount");

            if (!IntAdConfig.checkLoadRate(partname)) {
                return;
            }
            FbEvent.adLoadPointEvent("05", "loadrate");

            if (isInterstitialAdShowed) return;
            FbEvent.adLoadPointEvent("06", "");

            // With three candidates loadindex runs 0, 1, 2; after the third failure it is 3,
            // loading stops here and the queue stays idle with isLoaded false.
            if (loadindex >= partAdList.size()) return;

            FbEvent.adLoadPointEvent("07", "");


            // The previous candidate is detached and disposed before the next is taken, so one ad
            // at a time reports back.
            if (cIntAd != null) {
                cIntAd.setOnIntAdLoadListener(null);
                cIntAd.dispose();
            }
            cIntAd = partAdList.get(loadindex);
            loadindex++;
            // A candidate that is not allowed is skipped by recursing to the next index; an
            // allowed one gets its timeout started right after the request.
            if (cIntAd.allowedLoad()) {
                cIntAd.setOnIntAdLoadListener(this);
                isLoading = true;
                cIntAd.loadAd();
                cIntAd.setupTimeOut();
            } else {
                loadAd();
            }
        }

        @Override
        public void loadFailed() {
            // Retries with the next candidate, and all of loadAd's gates are checked again for it.
            cIntAd.setOnIntAdLoadListener(null);
            isLoading = false;
            loadAd();
        }

        @Override
        public void loadSuccess() {
            // The ad no longer has this queue as its load listener, so a later callback from it is
            // not routed to loadFailed.
            cIntAd.setOnIntAdLoadListener(null);
            isLoaded = true;
            isLoading = false;
            if (loadSuccessListener != null) {
                loadSuccessListener.onloadSuccess();
            }
        }

        public void setLoadSuccessListener(InterstitalAdQueueload.loadSuccessListener loadSuccessListener) {
            this.loadSuccessListener = loadSuccessListener;
        }

        public void showAd() {
            boolean bShow = false;
            bShow = (!isLoading() && !isLoaded());
            // A spent or idle base queue is replaced by a fresh one that starts loading; nothing
            // is shown on this call.
            if((isInterstitialAdShowed || bShow) && partname.equals("base_intad")){
                ArtCutPasterApp.interstitalAdQueueload = new InterstitalAdQueueload(partname, mContext);
                ArtCutPasterApp.interstitalAdQueueload.loadAd();
            }else {
                FbEvent.adShowPointEvent(showPosition, "03", "");

                // The first-save check runs before the loaded state is examined; each passed check
                // logs the next show-point number under showPosition.
                if (!IntAdConfig.checkFirstSave()) {
                    return;
                }
                FbEvent.adShowPointEvent(showPosition, "04", "firstsave");
                if (isInterstitialAdShowed) return;
                FbEvent.adShowPointEvent(showPosition, "05", "");

                if (!isLoaded) {
                    return;
                }
                FbEvent.adShowPointEvent(showPosition, "06", "");

                if (cIntAd == null) return;
                FbEvent.adShowPointEvent(showPosition, "07", "");

                // The ad is marked shown right after showAd is called, so this instance never
                // shows again and a new queue is needed for the next ad.
                if (!isInterstitialAdShowed && isLoaded && cIntAd != null) {
                    FbEvent.adShowPointEvent(showPosition, "08", "");
                    cIntAd.showAd(this);
                    isInterstitialAdShowed = true;
                }
            }
        }

        @Override
        public void showSuccess() {

        }

        @Override
        public void showFailed() {

        }




        /**
         * Notified from loadSuccess once a candidate finishes loading; one listener is held at a
         * time.
         */
        public interface loadSuccessListener {
            void onloadSuccess();
        }


}
