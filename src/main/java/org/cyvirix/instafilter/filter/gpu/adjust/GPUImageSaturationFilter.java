/*
 * A fragment-shader pass that mixes each pixel between its luminance grey and its own colour by a
 * fixed factor.
 */
package org.cyvirix.instafilter.filter.gpu.adjust;

import android.opengl.GLES20;

import org.cyvirix.instafilter.filter.gpu.father.GPUImageFilter;

/**
 * Saturation 0 gives grey (by luminance), 1 the original colours, above 1 stronger colours.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    /**
     * mix extrapolates past 1: with saturation 2, a red of 0.6 on a luminance of 0.5 becomes 0.5 +
     * 2 × 0.1 = 0.7. Alpha passes through.
     */
    private static final String SATURATION_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float saturation;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main() {\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float luminance = dot(color.rgb, luminanceWeighting);\n" +
            "    gl_FragColor = vec4(mix(vec3(luminance), color.rgb, saturation), color.w);\n" +
            "}";

    private final float saturation;
    private int saturationLocation;

    public GPUImageSaturationFilter(float saturation) {
        super(NO_FILTER_VERTEX_SHADER, SATURATION_FRAGMENT_SHADER);
        this.saturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up once the base class has linked the program.
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // setFloat queues the glUniform1f call, which runs in onDraw after glUseProgram, when this
        // program is current.
        setFloat(saturationLocation, saturation);
    }
}
