// Stand-in for the AppLovin MAX SDK (com.applovin), not served on Maven Central: only the members this
// app calls; loads are answered by adstandin.AdNetwork on this machine.
package com.applovin.mediation;

import android.content.Context;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0, 0);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", 0, 0);

    private final String label;
    private final int widthDp;
    private final int heightDp;

    private MaxAdFormat(String label, int widthDp, int heightDp) {
        this.label = label;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public String getLabel() {
        return label;
    }

    /** Size in dp; an adaptive banner is as wide as the screen and 50 dp high (90 on a tablet). */
    public Size getAdaptiveSize(Context context) {
        if (this != BANNER) {
            return new Size(widthDp, heightDp);
        }
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthDp = (int) (dm.widthPixels / dm.density);
        return new Size(widthDp, widthDp >= 728 ? 90 : 50);
    }

    public static class Size {
        private final int width;
        private final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
