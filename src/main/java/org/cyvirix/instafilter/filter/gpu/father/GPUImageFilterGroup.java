/*
 * Chains filters through offscreen framebuffers. onOutputSizeChanged makes one texture-backed
 * framebuffer for each filter except the last. onDraw renders filter i into framebuffer i and
 * feeds its texture to filter i+1. onInit and onDestroy pass the lifecycle down to every member,
 * so the members are initialised and destroyed through the group.
 */
package org.cyvirix.instafilter.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * Runs its filters one after another, each reading the previous one's output. The group keeps
 * the list it was given, so filters added to that list before init() take part.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<? extends GPUImageFilter> filters;
    private final FloatBuffer cubeBuffer = OpenGlUtils.floatBuffer(OpenGlUtils.CUBE);
    private final FloatBuffer framebufferTextureBuffer = OpenGlUtils.floatBuffer(OpenGlUtils.TEXTURE_FLIPPED);
    private int[] frameBuffers;
    private int[] frameBufferTextures;

    public GPUImageFilterGroup(List<? extends GPUImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    /**
     * Every filter but the last draws into a framebuffer texture of the output size.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        destroyFramebuffers();
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // One framebuffer fewer than filters: three filters need two, while one filter (or none)
        // draws straight into the caller's target.
        int count = filters.size() - 1;
        if (count <= 0) {
            return;
        }
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // Null data reserves width × height RGBA storage without filling it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            // Linear filtering without mipmaps keeps the texture complete, so it can be sampled.
            OpenGlUtils.setTextureParameters(GLES20.GL_TEXTURE_2D);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * The last filter draws into the framebuffer that was bound when the group was called.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // Before onOutputSizeChanged there are no framebuffers, so a group of two or more filters
        // draws nothing.
        if (!isInitialized() || frameBuffers == null && filters.size() > 1) {
            return;
        }
        int[] bound = new int[1];
        // Remembers the framebuffer the caller bound (0 for GPUFilter's pbuffer) so the last pass
        // draws there.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int previousTexture = textureId;
        int last = filters.size() - 1;
        for (int i = 0; i <= last; i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, i < last ? frameBuffers[i] : bound[0]);
            if (i < last) {
                // Intermediate targets are cleared each frame; the caller's target is left as the
                // caller set it.
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // Only the first pass uses the caller's coordinates. Later passes read framebuffer
            // textures with the group's own set, which copies them unchanged, so the caller's
            // coordinates take effect once.
            if (i == 0) {
                filters.get(i).onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else {
                filters.get(i).onDraw(previousTexture, this.cubeBuffer, framebufferTextureBuffer);
            }
            if (i < last) {
                // With three filters: filter 0 draws the input into texture 0, filter 1 reads
                // texture 0 into texture 1, and filter 2 reads texture 1 into the caller's
                // framebuffer.
                previousTexture = frameBufferTextures[i];
            }
        }
    }

    private void destroyFramebuffers() {
        // Both arrays are set and cleared together, so the null check makes repeated calls
        // harmless.
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBufferTextures = null;
            frameBuffers = null;
        }
    }
}
