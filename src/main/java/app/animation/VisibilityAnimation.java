package app.animation;

import java.util.ArrayList;

/**
 * Visibility steps: from times[i] (ms) on, the node shows visibilities[i]. Before the first key
 * the first value holds; an empty track is visible.
 */
public class VisibilityAnimation {
    public ArrayList<Float> times = new ArrayList<Float>();
    public ArrayList<Boolean> visibilities = new ArrayList<Boolean>();

    public boolean isVisible(long timeMillis) {
        int n = Math.min(times.size(), visibilities.size());
        if (n == 0) {
            return true;
        }
        boolean visible = visibilities.get(0);
        for (int i = 0; i < n && times.get(i) <= timeMillis; i++) {
            visible = visibilities.get(i);
        }
        return visible;
    }
}
