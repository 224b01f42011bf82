/*
 * Filter that blends two textures with a screen blend: each colour channel is one minus the
 * product of the two inverted channels, and the output is always fully opaque.
 */
package com.quaverel.videomaker.cutouteffect.video.filter;

import org.cyvirix.instafilter.filter.gpu.father.GPUImageTwoInputFilter;

public class GPUImageVideoEffectFilter extends GPUImageTwoInputFilter {
    /**
     * The first input is sampled as an external OES texture, so it must be bound as one. With
     * channels 0.5 and 0.5, red becomes 1-(0.5*0.5)=0.75. The result is never darker than either
     * input, and the alpha of both inputs is ignored.
     */
    private static final String EFFECT_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "precision highp float;\n" +
            "#else\n" +
            "precision mediump float;\n" +
            "#endif\n" +
            "\n" +
            "uniform float mixturePercent;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "\n" +
            "void main() {\n" +
            "    vec4 texture1Color=texture2D(inputImageTexture,textureCoordinate);\n" +
            "    vec4 texture2Color=texture2D(inputImageTexture2,textureCoordinate2);\n" +
            "\n" +
            "    float r=1.0-(1.0-texture1Color.r)*(1.0-texture2Color.r);\n" +
            "    float g=1.0-(1.0-texture1Color.g)*(1.0-texture2Color.g);\n" +
            "    float b=1.0-(1.0-texture1Color.b)*(1.0-texture2Color.b);\n" +
            "\n" +
            "    gl_FragColor=vec4(r,g,b,1.0);\n" +
            "}\n";

    /**
     * The matching vertex shader comes from the two-input parent.
     */
    public GPUImageVideoEffectFilter() {
        super(EFFECT_FRAGMENT_SHADER);
    }
}
