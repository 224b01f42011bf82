/*
 * Runs a waterfall of banner ads for one named placement. The constructor builds the candidate
 * list from LevelAdIdsBuild, and loadAd tries one entry at a time with this queue as the load
 * listener. A failure moves on to the next entry. A success shows the ad, sets isLoaded and
 * notifies loadSuccessListener. cBannerAd and loadindex are the shared cursor, and onClicked
 * restarts the walk from the first entry.
 */
package com.quaverel.videomaker.levelpart.banner_ad;

import android.content.Context;
import android.view.ViewGroup;

import com.miribex.levelad.LevelAdIdsBuild;

import java.util.ArrayList;
import java.util.List;

public class BannerAdQueueload implements BannerAd.onIntAdLoadListener, BannerAd.onIntAdShowListener {
    private static final String TAG = "viewInterstitalAd";
    private List<BannerAd> partAdList = new ArrayList<>();
    private BannerAd cBannerAd;
    private Context mContext;
    private ViewGroup viewGroup;
    /**
     * Index of the next entry loadAd will try. It only grows, except when onClicked resets it to
     * 0.
     */
    private int loadindex = 0;
    private boolean isAdShowed;
    private boolean isLoaded = false;
    private boolean isLoading = false;
    private String partname;
    private loadSuccessListener loadSuccessListener;


    public BannerAdQueueload(String partname,Context context,ViewGroup viewGroup) {

        this.partname = partname;
        mContext = context;
        this.viewGroup = viewGroup;
        setupPartADlist();
    }



    private void setupPartADlist() {
        //获取ad list
        LevelAdIdsBuild levelAdIdsBuild = LevelAdIdsBuild.creatLevelAdisBuild(mContext,partname);
        List<LevelAdIdsBuild.IdsInfo> list = levelAdIdsBuild.getIdlist();
        BannerAd bannerAd;
        if (list != null && list.size() > 0) {
            for (LevelAdIdsBuild.IdsInfo idsInfo : list) {

                bannerAd = BannerAdCreator.creatBannerad(mContext, idsInfo.getAdtype(), idsInfo.getId(), viewGroup);
                // Entries refused at creation never enter the list, so the waterfall order is the
                // config order without them.
                if(bannerAd.allowedLoad()){
                    partAdList.add(bannerAd);
                }
            }
        }
    }

    public void dispose() {
        for(BannerAd bannerAd : partAdList){
            if(bannerAd != null){
                bannerAd.dispose();
            }
        }
    }

    public void showAd() {
    }


    public BannerAd getCurLoadAd(){
        return cBannerAd;
    }

    public void loadAd() {
        // Once every entry has been tried the call does nothing, so isLoading stays false after
        // the last failure. With three entries, for example, the fourth call returns here.
        if (loadindex >= partAdList.size()) {
            return;
        }
        if (cBannerAd != null) {
            cBannerAd.setOnIntAdLoadListener(null);
            cBannerAd.dispose();
        }
        cBannerAd = partAdList.get(loadindex);
        loadindex++;
        // The allowed state is checked again at load time. A refused entry still uses up its
        // index, and the method recurses straight to the next one.
        if (cBannerAd.allowedLoad()) {
            cBannerAd.setOnIntAdLoadListener(this);
            isLoading = true;
            cBannerAd.loadAd();
            cBannerAd.setupTimeOut();

        } else {
            loadAd();
        }

    }

    public BannerAd getcBannerAd() {
        return cBannerAd;
    }

    @Override
    public void loadFailed() {
        cBannerAd.setOnIntAdLoadListener(null);
        // A failure advances to the next entry, and loadAd sets isLoading again if another entry
        // is tried.
        isLoading = false;
        loadAd();
    }

    @Override
    public void loadSuccess() {
        cBannerAd.setOnIntAdLoadListener(null);
        // The queue passes itself as show listener, so the shown ad's onClicked callback restarts
        // the waterfall.
        cBannerAd.showAd(this);
        isLoaded = true;
        isLoading = false;
        if (loadSuccessListener != null) {
            loadSuccessListener.onloadSuccess();
        }


    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoadSuccessListener(BannerAdQueueload.loadSuccessListener loadSuccessListener) {
        this.loadSuccessListener = loadSuccessListener;
    }

    @Override
    public void onClicked() {
        // Restarts at the first entry, so the first-listed ad is loaded again after a click.
        loadindex = 0;
        loadAd();
    }

    public interface loadSuccessListener {
        void onloadSuccess();
    }
}
