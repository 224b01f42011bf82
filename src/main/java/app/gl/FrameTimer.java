package app.gl;

/**
 * Counts the loops of a clip of frameDuration ms that starts at startTime and repeats frameCount
 * times. frameIndex is the current loop and frameOffset the position inside it (ms).
 */
public class FrameTimer {
    public long startTime;
    public long frameDuration;
    public int frameCount;
    public int frameIndex = 0;
    public long frameOffset = 0;

    public FrameTimer(long startTimeMillis, long durationMillis, int loopCount) {
        this.startTime = startTimeMillis;
        this.frameDuration = durationMillis;
        this.frameCount = loopCount;
    }

    /** Sets frameIndex and frameOffset from a global time; before startTime gives loop 0 at 0, past the last loop holds its end. */
    public void seek(long millis) {
        long t = Math.max(0, millis - startTime);
        int index = frameDuration > 0 ? (int) (t / frameDuration) : 0;
        int last = Math.max(0, frameCount - 1);
        frameIndex = Math.min(index, last);
        frameOffset = Math.min(t - frameIndex * frameDuration, frameDuration);
    }
}
