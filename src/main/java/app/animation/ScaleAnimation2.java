/*
 * Builds a scale matrix from separate x and y factor tracks that share one key list; an axis with
 * no usable keys scales by 1.
 */
package app.animation;

import java.util.ArrayList;

import geometry.Matrix3;

/** Scale factor track. */
public class ScaleAnimation2 extends KeyframeAnimation {
    public ArrayList<Float> xValues = new ArrayList<Float>();
    public ArrayList<Float> yValues = new ArrayList<Float>();

    public Matrix3 getMatrix(long timeMillis) {
        return Matrix3.scale(valueAt(xValues, timeMillis, 1), valueAt(yValues, timeMillis, 1));
    }
}
