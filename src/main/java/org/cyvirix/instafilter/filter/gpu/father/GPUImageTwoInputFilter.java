/*
 * Adds a second texture, uploaded from a bitmap, to a shader pass. setBitmap queues the upload for
 * the GL thread, onDrawArraysPre binds it to texture unit 3 with its own coordinates, and
 * onDestroy frees it. The base class still binds the main input to unit 0.
 */
package org.cyvirix.instafilter.filter.gpu.father;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A filter with a second input, a bitmap set with setBitmap. The fragment shader reads it as
 * inputImageTexture2 at the varying textureCoordinate2.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    /**
     * The second input always uses upright coordinates, whatever coordinates the caller passes for
     * the main input.
     */
    private final FloatBuffer texture2CoordinatesBuffer = OpenGlUtils.floatBuffer(OpenGlUtils.TEXTURE_NO_ROTATION);
    private int filterSecondTextureCoordinateAttribute;
    private int filterInputTextureUniform2;
    private int filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    private Bitmap bitmap;

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        filterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // After destroy() freed the texture, a later init() uploads the kept bitmap again.
        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmap(bitmap);
        }
    }

    /**
     * Takes the second input. May be called from any thread; the upload happens on the GL thread
     * at the next draw and replaces the earlier texture.
     */
    public void setBitmap(final Bitmap bitmap) {
        // A null or recycled bitmap is ignored and the earlier one stays.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Checked again because the bitmap may be recycled between queueing and the next
                // draw.
                if (bitmap.isRecycled()) {
                    return;
                }
                // Each upload makes a new texture, so the previous one is deleted first.
                if (filterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
                }
                // Unit 3 is made active so the upload's bind does not replace the main input bound
                // on unit 0.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
        // Resetting to NO_TEXTURE stops the next upload from deleting this id a second time.
        filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        // The sampler inputImageTexture2 reads unit 3, matching the unit bound above.
        GLES20.glUniform1i(filterInputTextureUniform2, 3);
        texture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, texture2CoordinatesBuffer);
    }
}
