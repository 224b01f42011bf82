package app.animation;

import java.util.ArrayList;

import geometry.Matrix3;

/** Rotation track; the values are angles in degrees. */
public class RotateAnimation extends KeyframeAnimation {
    public ArrayList<Float> values = new ArrayList<Float>();

    public Matrix3 getMatrix(long timeMillis) {
        return Matrix3.rotate(Math.toRadians(valueAt(values, timeMillis, 0)));
    }
}
