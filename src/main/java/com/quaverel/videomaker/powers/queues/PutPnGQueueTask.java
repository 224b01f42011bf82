/*
 * Queue step that writes the incoming bitmap as a PNG into the cache folder for the given effect,
 * under a file name built from the effect and the model number. Once BitmapIoCache reports the
 * write as finished, the same input bitmap is passed on unchanged through onLoad. This class has
 * no failure path and never calls onFail.
 */
package com.quaverel.videomaker.powers.queues;

import android.content.Context;
import android.graphics.Bitmap;

import com.quaverel.videomaker.FileConfig;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.share.BitmapIoCache;

public class PutPnGQueueTask extends QueueTask {
    private Context mContext;
    private int mModelNum;
    private ArtCutEffectRes mEffectRes;

    public PutPnGQueueTask(Context context,ArtCutEffectRes effectRes,int modelNum){
        super();
        mContext = context;
        mEffectRes = effectRes;
        mModelNum = modelNum;
    }
    @Override
    public void load(final Bitmap bitmap) {
        //放到缓冲目录
        BitmapIoCache.AsyncPutPng(FileConfig.getUserEffectPicCachePath(mContext, mEffectRes), FileConfig.getUserEffectPicCacheFilePathName(mContext, mEffectRes, mModelNum),bitmap, new BitmapIoCache.putJPGListener() {
            @Override
            public void putJPGFinished() {
                if(listener != null)
                {
                    // The bitmap written to disk is forwarded as it is, so the next step gets the
                    // same image.
                    listener.onLoad(PutPnGQueueTask.this,bitmap);
                }
            }
        });
    }
}
