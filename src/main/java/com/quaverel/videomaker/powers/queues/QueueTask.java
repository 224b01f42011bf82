/*
 * Base class for one step in a QueueDispatcher chain: a subclass's load works on the input bitmap
 * and reports through the listener, with onLoad carrying the output bitmap or onFail for a
 * failure.
 */
package com.quaverel.videomaker.powers.queues;

import android.graphics.Bitmap;

//队列task基类
public abstract class QueueTask {

    public interface OnQueueTaskListener {
        void onFail(QueueTask task);
        void onLoad(QueueTask task, Bitmap ptotoBitmap);
    }

    public abstract void load(Bitmap sourceBitmap);

    /**
     * Public so that subclasses and callers can fire and set it directly; subclasses check it for
     * null before use.
     */
    public  OnQueueTaskListener listener;
    private int mUinqueId; //唯一id

    public int getUinqueId() {
        return mUinqueId;
    }

    public void setUinqueId(int mUinqueId) {
        this.mUinqueId = mUinqueId;
    }

    public void setOnQueueTaskListener(OnQueueTaskListener listener) {
        this.listener = listener;
    }

}
