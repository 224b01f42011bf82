package app.animation;

import org.json.JSONArray;

import java.util.ArrayList;

import geometry.Interpolation;

/**
 * A keyframe track: key times in milliseconds of the player clock, values interpolated linearly
 * between them. The track runs from time 0 to its last key and repeats loopCount times; before
 * the first key it holds the first value, after the last loop the last value.
 */
public abstract class KeyframeAnimation {
    public int loopCount = 1;
    public ArrayList<Float> times = new ArrayList<Float>();

    /** Appends the array's numbers to out; a null array adds nothing. */
    public static void parseFloats(JSONArray array, ArrayList<Float> out) {
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                out.add((float) array.optDouble(i));
            }
        }
    }

    /** The value of one track at the clock time, or def when the track is empty. */
    public float valueAt(ArrayList<Float> values, long timeMillis, float def) {
        if (times.isEmpty() || values.size() != times.size()) {
            return def;
        }
        if (times.size() == 1) {
            return values.get(0);
        }
        float first = times.get(0);
        float last = times.get(times.size() - 1);
        float t = timeMillis;
        if (last > 0 && t < last * loopCount) {
            t = t % last;
        }
        t = Math.max(first, Math.min(last, t));
        return Interpolation.interpolate(times, values, t);
    }
}
