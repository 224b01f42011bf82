/*
 * Keeps the pending filter and swaps it in at the start of doFrame. It also keeps the last output
 * size so that a filter initialised later is sized right away. surfaceCreated builds the OES
 * texture and its SurfaceTexture and then starts a looping MediaPlayer on it, so setVideo must
 * come first. Frame-available callbacks are only forwarded to the listener, and the texture is
 * refreshed in doFrame. pause, resume and releasePlayer act on the player alone; surfaceDestroy
 * frees the player, texture and filter.
 */
package com.quaverel.videomaker.cutouteffect.video.render;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.FloatBuffer;

import org.cyvirix.instafilter.filter.gpu.father.GPUImageFilter;
import org.cyvirix.instafilter.filter.gpu.father.OpenGlUtils;

/**
 * Plays an effect video in a loop onto an external (OES) texture and draws each frame through a
 * GPUImage filter, whose first input is that texture. All IMovieRenderer calls come on the GL
 * thread; the filter may be swapped from any thread and takes effect at the next frame.
 */
public class MovieRenderer implements IMovieRenderer {

    public enum VideoLocationType {
        Assets, SDCard
    }

    public interface OnFrameListener {
        void onFrameAvailable();
    }

    private final Context context;
    private String videoPath;
    private VideoLocationType locationType = VideoLocationType.SDCard;
    private GPUImageFilter filter;
    /**
     * Set by setFilter and taken by swapFilter, both under this object's lock, so a filter set
     * from another thread is handed over whole.
     */
    private GPUImageFilter pendingFilter;
    private int textureId = OpenGlUtils.NO_TEXTURE;
    private SurfaceTexture surfaceTexture;
    private MediaPlayer player;
    private OnFrameListener frameListener;
    /**
     * Kept so that a filter swapped in after surfaceChanged still gets the current output size.
     */
    private int width, height;
    private final FloatBuffer cubeBuffer = OpenGlUtils.floatBuffer(OpenGlUtils.CUBE);
    private final FloatBuffer textureBuffer = OpenGlUtils.floatBuffer(OpenGlUtils.TEXTURE_FLIPPED);

    public MovieRenderer(Context context) {
        this.context = context;
    }

    public void setVideo(String path, VideoLocationType type) {
        videoPath = path;
        locationType = type;
    }

    public synchronized void setFilter(GPUImageFilter filter) {
        pendingFilter = filter;
    }

    public void setOnFrameListener(OnFrameListener listener) {
        frameListener = listener;
    }

    /**
     * Creates an OES texture and returns its name; shared with RecordRenderThread.
     */
    public static int createOesTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        // OpenGlUtils sets the sampling parameters on the external target that was just bound, not
        // on GL_TEXTURE_2D.
        OpenGlUtils.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return tex[0];
    }

    @Override
    public void surfaceCreated() {
        textureId = createOesTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                // Only the listener is told. The new image is latched later by updateTexImage in
                // doFrame.
                if (frameListener != null) frameListener.onFrameAvailable();
            }
        });
        openPlayer();
    }

    private void openPlayer() {
        try {
            player = new MediaPlayer();
            // Asset videos are read through a descriptor with an offset and length; the descriptor
            // is closed once the data source is set.
            if (locationType == VideoLocationType.Assets) {
                AssetFileDescriptor fd = context.getAssets().openFd(videoPath);
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            } else {
                player.setDataSource(videoPath);
            }
            Surface surface = new Surface(surfaceTexture);
            player.setSurface(surface);
            surface.release();
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
        // Before the first doFrame, filter is still null; swapFilter sizes it from the stored
        // width and height instead.
        if (filter != null) filter.onOutputSizeChanged(width, height);
    }

    private synchronized void swapFilter() {
        if (pendingFilter == null) return;
        // Passing the same filter again skips destroy but still runs init and the resize below.
        if (filter != null && filter != pendingFilter) filter.destroy();
        filter = pendingFilter;
        pendingFilter = null;
        // init runs here, inside doFrame on the GL thread, rather than in setFilter, which may run
        // on any thread.
        filter.init();
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void doFrame() {
        swapFilter();
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The clear comes before this check, so the output is black until both the texture and a
        // filter exist.
        if (surfaceTexture == null || filter == null) return;
        // Latches the newest decoded frame into textureId before the filter samples it.
        surfaceTexture.updateTexImage();
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void pause() {
        try {
            // The isPlaying checks keep pause and resume from repeating a call; errors from a
            // player in a bad state are printed.
            if (player != null && player.isPlaying()) player.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            if (player != null && !player.isPlaying()) player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the player; safe from any thread and more than once.
     */
    public void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nulling after release makes a second call a no-op.
            player = null;
        }
    }

    @Override
    public void surfaceDestroy() {
        // The player goes first, then the SurfaceTexture it renders into, the filter and the
        // texture.
        releasePlayer();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (filter != null) {
            filter.destroy();
            // pendingFilter is kept, so a filter set but not yet swapped in is initialised by the
            // first doFrame after a new surfaceCreated.
            filter = null;
        }
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = OpenGlUtils.NO_TEXTURE;
        }
    }
}
