/*
 * A two-input pass whose second input is a colour lookup image, applied at full strength.
 */
package org.cyvirix.instafilter.filter.gpu.normal;

import android.opengl.GLES20;

import org.cyvirix.instafilter.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Maps each colour through a 512x512 lookup image (setBitmap): 64 tiles of 64x64 in an 8x8 grid,
 * blue choosing the tile (blending the two nearest), red the column and green the row in it.
 */
public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
    /**
     * Blue 0.5 gives 31.5: tile 31 (row 3, column 7) and tile 32 (row 4, column 0), mixed half and
     * half. inTile maps red and green 0 and 1 to the centres of a tile's first and last texels,
     * 0.5/512 and 0.125 − 0.5/512, so no sample bleeds into a neighbouring tile.
     */
    private static final String LOOKUP_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float intensity;\n" +
            "void main() {\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float blue = color.b * 63.0;\n" +
            "    highp vec2 tile1;\n" +
            "    tile1.y = floor(floor(blue) / 8.0);\n" +
            "    tile1.x = floor(blue) - tile1.y * 8.0;\n" +
            "    highp vec2 tile2;\n" +
            "    tile2.y = floor(ceil(blue) / 8.0);\n" +
            "    tile2.x = ceil(blue) - tile2.y * 8.0;\n" +
            "    highp vec2 inTile = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
            "    lowp vec4 color1 = texture2D(inputImageTexture2, tile1 * 0.125 + inTile);\n" +
            "    lowp vec4 color2 = texture2D(inputImageTexture2, tile2 * 0.125 + inTile);\n" +
            "    lowp vec4 mapped = mix(color1, color2, fract(blue));\n" +
            "    gl_FragColor = mix(color, vec4(mapped.rgb, color.w), intensity);\n" +
            "}";

    private int intensityLocation;

    public GPUImageLookupFilter() {
        super(LOOKUP_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Read after the base classes have linked the program.
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Intensity 1 takes the looked-up colour fully; the input's alpha is kept.
        setFloat(intensityLocation, 1.0f);
    }
}
