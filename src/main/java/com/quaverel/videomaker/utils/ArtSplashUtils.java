/*
 * Holds touch-path lists, current paths and a picked image Uri in one process-wide instance so
 * that separate screens can share editing state. setData stores the caller's list references, not
 * copies, so a change made on either side is seen by both. clean empties those lists and drops the
 * instance. After that, getUtils returns null until getInstance builds a new, empty one.
 */
package com.quaverel.videomaker.utils;

import android.net.Uri;

import com.quaverel.videomaker.cutouteffect.cutout.ArtTouchPath;

import java.util.ArrayList;

public class ArtSplashUtils {

    private Uri userUri;

    private ArrayList<ArtTouchPath> allPathList;

    private ArrayList<ArtTouchPath> curPathList;

    private ArrayList<ArtTouchPath> undoPaths;

    private ArtTouchPath curPath;

    private ArtTouchPath mPath;

    private static ArtSplashUtils utils;

    private ArtSplashUtils() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops a thread that
     * waited on the lock from making a second instance.
     */
    public static ArtSplashUtils getInstance() {
        if (utils == null) {
            synchronized (ArtSplashUtils.class) {
                if (utils == null) {
                    utils = new ArtSplashUtils();
                }
            }
        }
        return utils;
    }

    /**
     * Unlike getInstance, this never creates an instance, so callers must handle null.
     */
    public static ArtSplashUtils getUtils() {
        return utils;
    }

    public static void clean() {
        if (utils != null) {
            if (utils.allPathList != null) {
                // Clearing the list before dropping the reference also empties it for any other
                // holder, such as the screen that passed it to setData.
                utils.allPathList.clear();
                utils.allPathList = null;
            }

            if (utils.curPathList != null) {
                utils.curPathList.clear();
                utils.curPathList = null;
            }

            if (utils.undoPaths != null) {
                utils.undoPaths.clear();
                utils.undoPaths = null;
            }
            utils.curPath = null;
            utils.mPath = null;
            utils.userUri = null;
            utils = null;
        }
    }

    public ArrayList<ArtTouchPath> getAllPathList() {
        return allPathList;
    }

    public ArtTouchPath getCurPath() {
        return curPath;
    }

    public ArrayList<ArtTouchPath> getCurPathList() {
        return curPathList;
    }

    public ArrayList<ArtTouchPath> getUndoPaths() {
        return undoPaths;
    }

    public Uri getUserUri() {
        return userUri;
    }

    public void setUserUri(Uri userUri) {
        this.userUri = userUri;
    }

    public ArtTouchPath getmPath() {
        return mPath;
    }

    public void setData(ArrayList<ArtTouchPath> allPathList,ArrayList<ArtTouchPath> curPathList,
                        ArrayList<ArtTouchPath> undoPaths,ArtTouchPath curPath, ArtTouchPath mPath){
        this.allPathList = allPathList;
        this.curPathList = curPathList;
        this.undoPaths = undoPaths;
        this.curPath = curPath;
        this.mPath = mPath;
    }
}
