/*
 * Queue step that cuts the subject out of the incoming bitmap with AiCutPaster. On success the cut
 * image is stored in the static ArtCutOutWrap.cutout and passed on through onLoad; on failure the
 * code and message from AiCutPaster are kept for getErrorCode and getErrorInfo before onFail is
 * reported.
 */
package com.quaverel.videomaker.powers.queues;

import android.content.Context;
import android.graphics.Bitmap;

import com.quaverel.videomaker.cutouteffect.ArtCutOutWrap;
import com.quaverel.videomaker.powers.cutout.AiCutPaster;

public class CutPastQueueTask extends QueueTask {

    public Context context;

    public static final int FAIL_CALLBACK = 0;
    public static final int FAIL_BMP_NULL = 1;

    public static final int FAIL_OTHER_EXCEPTION = -1;//其它原因失败
    public int errorCode;
    public String errorInfo;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public CutPastQueueTask(Context context){
        super();
        this.context = context;
    }

    @Override
    public void load(final Bitmap bitmap) {

        final AiCutPaster cutPaster = new AiCutPaster(context);
        cutPaster.setOnAiCutOutListener(new AiCutPaster.OnAiCutOutListener() {
            @Override
            public void onFail(String info, int code) {
                // Kept before onFail is called so that the listener can read them from the task.
                errorCode = code;
                errorInfo = info;
                if(listener != null)
                {
                    listener.onFail(CutPastQueueTask.this);
                }
            }

            @Override
            public void onSuccCutOut(Bitmap cutBitmap) {
                // Shared static slot, overwritten by every successful cut.
                ArtCutOutWrap.cutout = cutBitmap;
                if(listener != null)
                {
                    listener.onLoad(CutPastQueueTask.this,cutBitmap);
                }
            }
        });
        // Results arrive only through the callbacks above, not from this call.
        cutPaster.process(bitmap);
    }

}
