package org.cyvirix.instafilter.filter.cpu.normal;

import android.graphics.Bitmap;

/**
 * Stack blur on the CPU: each pixel becomes the mean of its neighbours within radius, weighted
 * radius + 1 at the centre and one less per step away (a tent), first along rows, then along
 * columns. Edges repeat the border pixel. All four channels are blurred.
 */
public class FastBlurFilter {

    /**
     * Returns the blurred bitmap. With canReuseInBitmap and a mutable src, src itself is blurred
     * and returned; otherwise an ARGB_8888 copy is.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && src.isMutable() && src.getConfig() == Bitmap.Config.ARGB_8888
                ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] rows = new int[w * h];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, rows, y * w, 1, w, radius);
        }
        for (int x = 0; x < w; x++) {
            blurLine(rows, pixels, x, w, h, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs the length pixels from start, step apart, of in into the same places of out.
     */
    private static void blurLine(int[] in, int[] out, int start, int step, int length, int radius) {
        int divisor = (radius + 1) * (radius + 1);
        for (int i = 0; i < length; i++) {
            long a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int j = Math.min(length - 1, Math.max(0, i + k));
                int pixel = in[start + j * step];
                int weight = radius + 1 - Math.abs(k);
                a += (long) (pixel >>> 24) * weight;
                r += (long) ((pixel >> 16) & 0xff) * weight;
                g += (long) ((pixel >> 8) & 0xff) * weight;
                b += (long) (pixel & 0xff) * weight;
            }
            out[start + i * step] = (int) (a / divisor) << 24 | (int) (r / divisor) << 16
                    | (int) (g / divisor) << 8 | (int) (b / divisor);
        }
    }
}
