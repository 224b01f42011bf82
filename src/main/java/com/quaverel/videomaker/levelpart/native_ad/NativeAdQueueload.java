/*
 * Tries a list of native ad parts in order until one loads, with all parts sharing one container.
 * The list is built once from the ids for the part name, keeping only parts whose allowedLoad is
 * true. loadAd disposes the previous part, moves to the next index and registers this object as
 * that part's load listener. A failure moves on to the next part, while a success registers this
 * object as the show listener and notifies the optional success listener. onClicked resets the
 * index to restart from the first part.
 */
package com.quaverel.videomaker.levelpart.native_ad;

import android.content.Context;
import android.view.ViewGroup;

import com.miribex.levelad.LevelAdIdsBuild;

import java.util.ArrayList;
import java.util.List;

public class NativeAdQueueload implements INativeAd.onIntAdLoadListener, INativeAd.onIntAdShowListener{

    private static final String TAG = "viewInterstitalAd";
    private Context mContext;
    private List<INativeAd> partAdList = new ArrayList<>();
    private String partname;
    private INativeAd cINativeAd;
    /**
     * Holds the index of the next part to try. Once it reaches the list size, loadAd does nothing
     * until onClicked resets it.
     */
    private int loadindex = 0;
    private boolean isLoaded = false;

    private boolean isLoading = false;

    private loadSuccessListener loadSuccessListener;
    private boolean isAdShowed;
    private ViewGroup viewGroup;

    public NativeAdQueueload(String partname, Context context, ViewGroup group) {
        this.partname = partname;
        this.mContext = context;
        this.viewGroup = group;
        setupPartADlist();
    }

    private void setupPartADlist() {
        isAdShowed = false;
        LevelAdIdsBuild builder = LevelAdIdsBuild.creatLevelAdisBuild(mContext, partname);

        List<LevelAdIdsBuild.IdsInfo> idsList = builder.getIdlist();
        // A null or empty id list leaves partAdList empty, so loadAd returns at once.
        if (idsList == null || idsList.size() <= 0) return;
        for (LevelAdIdsBuild.IdsInfo info: idsList){
            // Every part is created with the same container, so each load replaces what an earlier
            // part put there.
            INativeAd intAd = NativeAdCreator.creatBannerad(mContext, info.getAdtype(), info.getId(),viewGroup);

            if(intAd.allowedLoad()) {
                partAdList.add(intAd);
            }
        }
    }

    public void dispose(){
        for(INativeAd intAd: partAdList){
            if(intAd != null){
                intAd.dispose();
            }
        }
    }

    public INativeAd getCurLoadAd(){
        return cINativeAd;
    }

    public INativeAd getcINativeAd() {
        return cINativeAd;
    }

    public boolean isInterstitialAdShowed() {
        return isAdShowed;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void loadAd(){
        if(isAdShowed) return;
        if(loadindex >= partAdList.size()) return;
        // The listener is detached before dispose so that late callbacks from the old part do not
        // reach this queue.
        if(cINativeAd != null){
            cINativeAd.setOnIntAdLoadListener(null);
            cINativeAd.dispose();
        }

        cINativeAd = partAdList.get(loadindex);
        loadindex ++;

        // Permission is checked again at load time. A part that is not allowed is skipped by
        // recursion, and the depth is bounded by the number of parts left.
        if (cINativeAd.allowedLoad()) {
            cINativeAd.setOnIntAdLoadListener(this);
            isLoading = true;
            cINativeAd.loadAd();
            cINativeAd.setupTimeOut();
        }else{
            loadAd();
        }
    }

    @Override
    public void loadSuccess() {
        // Detaching the listener means any further load callbacks from this part are ignored.
        cINativeAd.setOnIntAdLoadListener(null);
        cINativeAd.showAd(this);

        isLoaded = true;
        isLoading = false;
        if(loadSuccessListener != null){
            loadSuccessListener.onloadSuccess();
        }
    }

    @Override
    public void onClicked() {
        // Restarts from the first part. loadAd disposes the current part first, even when that
        // part is the one at index 0.
        loadindex = 0;
        loadAd();
    }

    @Override
    public void loadFailed() {
        cINativeAd.setOnIntAdLoadListener(null);
        isLoading = false;
        loadAd();
    }

    public void setLoadSuccessListener(loadSuccessListener loadSuccessListener){
        this.loadSuccessListener = loadSuccessListener;
    }

    public void showAd(){

    }

    public interface loadSuccessListener{
        void onloadSuccess();
    }
}
