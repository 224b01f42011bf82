package org.cyvirix.instafilter.filter.gpu.normal;

import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.cyvirix.instafilter.filter.gpu.father.GPUImageFilter;
import org.cyvirix.instafilter.filter.gpu.father.OpenGlUtils;

/**
 * Applies Photoshop-style curves: a curve per channel, then the composite (RGB) curve. The curves
 * come from an .acv file and are smoothed by a natural cubic spline through their points. They
 * go to the shader as a 256x1 RGBA table; alpha is kept.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {
    private static final String TONE_CURVE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D toneCurveTexture;\n" +
            "void main() {\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float red = texture2D(toneCurveTexture, vec2(color.r, 0.0)).r;\n" +
            "    lowp float green = texture2D(toneCurveTexture, vec2(color.g, 0.0)).g;\n" +
            "    lowp float blue = texture2D(toneCurveTexture, vec2(color.b, 0.0)).b;\n" +
            "    gl_FragColor = vec4(red, green, blue, color.a);\n" +
            "}";

    /** Entry i holds the output for input i: R, G, B, A (A is 255). */
    final byte[] toneCurveTable = new byte[256 * 4];
    private int toneCurveTexture = OpenGlUtils.NO_TEXTURE;
    private int toneCurveTextureUniform;

    public GPUImageToneCurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, TONE_CURVE_FRAGMENT_SHADER);
        int[] identity = curve(new int[][]{{0, 0}, {255, 255}});
        buildTable(identity, identity, identity, identity);
    }

    @Override
    public void onInit() {
        super.onInit();
        toneCurveTextureUniform = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
        int[] textures = new int[1];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glGenTextures(1, textures, 0);
        toneCurveTexture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture);
        OpenGlUtils.setTextureParameters(GLES20.GL_TEXTURE_2D);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        uploadTable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{toneCurveTexture}, 0);
        toneCurveTexture = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture);
        GLES20.glUniform1i(toneCurveTextureUniform, 3);
    }

    /**
     * Reads an .acv file: big-endian 16-bit words, version, curve count, then per curve a point
     * count and (output, input) pairs. The first four curves are RGB, red, green and blue; a curve
     * the file lacks stays the identity. The stream is closed.
     */
    public void setFromAcvCurveFileInputStream(InputStream input) throws IOException {
        int[][] curves = new int[4][];
        try (DataInputStream in = new DataInputStream(input)) {
            in.readShort();
            int count = in.readShort();
            for (int c = 0; c < count && c < 4; c++) {
                int points = in.readShort();
                int[][] curvePoints = new int[points][2];
                for (int p = 0; p < points; p++) {
                    curvePoints[p][1] = in.readShort();
                    curvePoints[p][0] = in.readShort();
                }
                curves[c] = curve(curvePoints);
            }
        }
        int[] identity = curve(new int[][]{{0, 0}, {255, 255}});
        for (int c = 0; c < 4; c++) {
            if (curves[c] == null) {
                curves[c] = identity;
            }
        }
        buildTable(curves[0], curves[1], curves[2], curves[3]);
        if (isInitialized()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    uploadTable();
                }
            });
        }
    }

    private void buildTable(int[] rgb, int[] red, int[] green, int[] blue) {
        synchronized (toneCurveTable) {
            for (int i = 0; i < 256; i++) {
                toneCurveTable[i * 4] = (byte) rgb[red[i]];
                toneCurveTable[i * 4 + 1] = (byte) rgb[green[i]];
                toneCurveTable[i * 4 + 2] = (byte) rgb[blue[i]];
                toneCurveTable[i * 4 + 3] = (byte) 255;
            }
        }
    }

    private void uploadTable() {
        ByteBuffer buffer;
        synchronized (toneCurveTable) {
            buffer = ByteBuffer.allocateDirect(toneCurveTable.length).put(toneCurveTable);
        }
        buffer.position(0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
    }

    /**
     * The 256 outputs of a curve through the points ({input, output}, 0..255): a natural cubic
     * spline between the first and last input, flat beyond them, rounded and clamped to 0..255.
     * Of points with the same input the last one counts.
     */
    static int[] curve(int[][] points) {
        int[][] sorted = points.clone();
        Arrays.sort(sorted, (a, b) -> Integer.compare(a[0], b[0]));
        int n = 0;
        double[] x = new double[sorted.length];
        double[] y = new double[sorted.length];
        for (int[] point : sorted) {
            if (n > 0 && x[n - 1] == point[0]) {
                n--;
            }
            x[n] = point[0];
            y[n] = point[1];
            n++;
        }
        // Second derivatives of the natural spline (zero at both ends), by a tridiagonal solve.
        double[] d2 = new double[n];
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            double p = sig * d2[i - 1] + 2.0;
            d2[i] = (sig - 1.0) / p;
            double slopes = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (6.0 * slopes / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }
        if (n > 0) {
            d2[n - 1] = 0;
        }
        for (int k = n - 2; k >= 0; k--) {
            d2[k] = d2[k] * d2[k + 1] + u[k];
        }
        int[] out = new int[256];
        int k = 0;
        for (int i = 0; i < 256; i++) {
            double value;
            if (n == 0) {
                value = i;
            } else if (i <= x[0]) {
                value = y[0];
            } else if (i >= x[n - 1]) {
                value = y[n - 1];
            } else {
                while (x[k + 1] < i) {
                    k++;
                }
                double h = x[k + 1] - x[k];
                double a = (x[k + 1] - i) / h;
                double b = (i - x[k]) / h;
                value = a * y[k] + b * y[k + 1] + ((a * a * a - a) * d2[k] + (b * b * b - b) * d2[k + 1]) * h * h / 6.0;
            }
            out[i] = (int) Math.max(0, Math.min(255, Math.round(value)));
        }
        return out;
    }
}
