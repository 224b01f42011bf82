package com.quaverel.videomaker.net;

/**
 * Listener of one download task. The tag holds the key of the task it listens to (see
 * ArtMultipleTaskUtil.key); ArtMultiTaskCallback forwards events only while the tag matches.
 */
public abstract class ArtTaskCallback {

    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public abstract void start();

    public abstract void progress(int current, int total);

    public abstract void failed();

    public abstract void down();
}
