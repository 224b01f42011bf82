/*
 * Looks up alpha at a clock time; an empty or mismatched track gives 1.
 */
package app.animation;

import java.util.ArrayList;

/** Alpha track (0..1). */
public class AlphaAnimation2 extends KeyframeAnimation {
    public ArrayList<Float> values = new ArrayList<Float>();

    public float getAlpha(long timeMillis) {
        return valueAt(values, timeMillis, 1.0F);
    }
}
