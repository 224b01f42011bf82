/*
 * Wires a MovieRenderer into a GLSurfaceView so that decoding drives drawing. The renderer's frame
 * listener calls requestRender, and in on-demand mode that is the only thing that makes the GL
 * thread call doFrame. Surface creation, size and drawing are forwarded on the GL thread, and the
 * host must forward onPause, onResume and onDestroy.
 */
package com.quaverel.videomaker.cutouteffect.video.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.quaverel.videomaker.cutouteffect.video.render.MovieRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cyvirix.instafilter.filter.gpu.father.GPUImageFilter;

/**
 * GL preview of an effect video played in a loop through a filter (MovieRenderer); a frame is
 * drawn each time the decoder delivers one.
 */
public class EffectVideoView extends GLSurfaceView {
    private final MovieRenderer renderer;

    public EffectVideoView(Context context) {
        super(context);
        renderer = new MovieRenderer(context);
        // Must come before setRenderer, which starts the GL thread and picks a GLES 2 context from
        // this setting.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.surfaceCreated();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.surfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.doFrame();
            }
        });
        // Only valid once setRenderer has created the GL thread. From here on, frames are drawn
        // only when requestRender is called.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        renderer.setOnFrameListener(new MovieRenderer.OnFrameListener() {
            @Override
            public void onFrameAvailable() {
                requestRender();
            }
        });
    }

    public void setVideo(String path, MovieRenderer.VideoLocationType type) {
        renderer.setVideo(path, type);
    }

    /**
     * Takes effect at the next frame; a two-input filter's later setBitmap is uploaded then too.
     */
    public void setFilter(GPUImageFilter filter) {
        renderer.setFilter(filter);
        requestRender();
    }

    @Override
    public void onPause() {
        renderer.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        renderer.resume();
    }

    public void onDestroy() {
        renderer.releasePlayer();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // GL objects must be freed on the GL thread with its context current, hence
                // queueEvent; the player itself is released at once on the calling thread.
                renderer.surfaceDestroy();
            }
        });
    }
}
