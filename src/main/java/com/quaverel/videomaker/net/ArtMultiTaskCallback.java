/*
 * Wraps one ArtTaskCallback and forwards a task event to it only when the listener's tag is a
 * String equal to the event's task key, which ArtMultipleTaskUtil sets from the URL. down and
 * failed are terminal: after forwarding either one, the wrapped listener is dropped and later
 * events from the same wrapper are ignored. start and progress can be forwarded any number of
 * times. All four methods lock on the class object, so every wrapper shares one lock.
 */
package com.quaverel.videomaker.net;

import android.text.TextUtils;

public class ArtMultiTaskCallback {
    /**
     * Null when no listener was given or after a terminal event; every method then does nothing.
     */
    private ArtTaskCallback callback;

    public ArtMultiTaskCallback(ArtTaskCallback callback) {
        this.callback = callback;
    }

    public void down(ArtMultipleTaskUtil.MultiTask task) {
        synchronized (ArtMultiTaskCallback.class) {
            // If the listener's tag is later set to another key, for example by configCallback for
            // a different URL, this wrapper stops forwarding to it.
            if (this.callback != null
                    && this.callback.getTag() != null
                    && this.callback.getTag() instanceof String) {
                if (TextUtils.equals(task.getTaskKey(), (String) this.callback.getTag())) {
                    this.callback.down();
                    this.callback = null;
                }
            }
        }
    }

    public void failed(ArtMultipleTaskUtil.MultiTask task) {
        synchronized (ArtMultiTaskCallback.class) {
            if (this.callback != null
                    && this.callback.getTag() != null
                    && this.callback.getTag() instanceof String) {
                if (TextUtils.equals(task.getTaskKey(), (String) this.callback.getTag())) {
                    this.callback.failed();
                    this.callback = null;
                }
            }
        }
    }

    public void progress(ArtMultipleTaskUtil.MultiTask task, int total, int current) {
        synchronized (ArtMultiTaskCallback.class) {
            if (this.callback != null
                    && this.callback.getTag() != null
                    && this.callback.getTag() instanceof String) {
                if (TextUtils.equals(task.getTaskKey(), (String) this.callback.getTag())) {
                    this.callback.progress(total, current);

                }
            }
        }
    }

    public void start(ArtMultipleTaskUtil.MultiTask task) {
        synchronized (ArtMultiTaskCallback.class) {
            if (this.callback != null
                    && this.callback.getTag() != null
                    && this.callback.getTag() instanceof String) {
                if (TextUtils.equals(task.getTaskKey(), (String) this.callback.getTag())) {
                    this.callback.start();

                }
            }
        }
    }
}
