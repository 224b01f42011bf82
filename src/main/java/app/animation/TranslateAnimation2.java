/*
 * Builds a translation matrix from x and y offset tracks that share one key list; an axis with no
 * usable keys offsets by 0.
 */
package app.animation;

import java.util.ArrayList;

import geometry.Matrix3;

/** Offset track in world units. */
public class TranslateAnimation2 extends KeyframeAnimation {
    public ArrayList<Float> xValues = new ArrayList<Float>();
    public ArrayList<Float> yValues = new ArrayList<Float>();

    public Matrix3 getMatrix(long timeMillis) {
        return Matrix3.translate(valueAt(xValues, timeMillis, 0), valueAt(yValues, timeMillis, 0));
    }
}
