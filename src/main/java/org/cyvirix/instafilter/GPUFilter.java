/*
 * Renders one filter into an offscreen EGL pbuffer and reads the result back as a new bitmap.
 * filterBitmap makes its own EGL context current on the calling thread and tears it down before
 * returning, which is why asyncFilterForFilter runs it on a fresh thread. The filter's lifecycle
 * calls run in order while that context is current: init, onOutputSizeChanged, one onDraw,
 * destroy.
 */
package org.cyvirix.instafilter;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.cyvirix.instafilter.filter.OnPostFilteredListener;
import org.cyvirix.instafilter.filter.gpu.father.GPUImageFilter;
import org.cyvirix.instafilter.filter.gpu.father.OpenGlUtils;

/**
 * Runs a GPU filter over a bitmap offscreen, in an EGL pbuffer of the bitmap's size on a worker
 * thread of its own.
 */
public class GPUFilter {
    private static final String TAG = "GPUFilter";

    /**
     * Filters src on a worker thread and hands the new bitmap to the listener on the main thread.
     * src is left as it is. If the filtering fails the listener is not called.
     */
    public static void asyncFilterForFilter(final Bitmap src, final GPUImageFilter filter, final OnPostFilteredListener listener) {
        // Created on the caller's thread but tied to the main looper, so the callback runs on the
        // main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap result;
                try {
                    result = filterBitmap(src, filter);
                } catch (Throwable e) {
                    Log.e(TAG, "asyncFilterForFilter", e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.postFiltered(result);
                    }
                });
            }
        }, TAG).start();
    }

    private static Bitmap filterBitmap(Bitmap src, GPUImageFilter filter) {
        int width = src.getWidth();
        int height = src.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new IllegalStateException("No EGL display");
        }
        // Eight bits per channel with alpha match the four bytes per pixel that are read back.
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0) || configCount[0] == 0) {
            throw new IllegalStateException("No EGL config");
        }
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The pbuffer has the bitmap's size, so the viewport and the readback cover the image
        // pixel for pixel.
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        try {
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                throw new IllegalStateException("eglMakeCurrent failed");
            }
            // init compiles the shaders and queues uniform values that onDraw applies; a filter
            // group allocates its framebuffers in onOutputSizeChanged.
            filter.init();
            filter.onOutputSizeChanged(width, height);
            GLES20.glViewport(0, 0, width, height);
            // Transparent black, so pixels the filter leaves untouched read back with alpha 0.
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            int texture = OpenGlUtils.loadTexture(src, OpenGlUtils.NO_TEXTURE);
            // Flipped coordinates put the bitmap's top row in the framebuffer's bottom row, which
            // glReadPixels returns first: the read pixels come out upright.
            filter.onDraw(texture, OpenGlUtils.floatBuffer(OpenGlUtils.CUBE),
                    OpenGlUtils.floatBuffer(OpenGlUtils.TEXTURE_FLIPPED));
            // Four bytes per pixel: a 100x50 bitmap needs 20,000 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            // GL_RGBA bytes arrive in the R, G, B, A memory order of ARGB_8888, so they are copied
            // unchanged.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            // Freed while the context is still current; the finally block releases the context.
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            filter.destroy();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer reads from the buffer's position, so it is reset to the start.
            pixels.position(0);
            result.copyPixelsFromBuffer(pixels);
            return result;
        } finally {
            // Runs on success and on failure; detaching first lets the surface and context be
            // destroyed now, and eglReleaseThread drops this thread's EGL state.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
        }
    }
}
