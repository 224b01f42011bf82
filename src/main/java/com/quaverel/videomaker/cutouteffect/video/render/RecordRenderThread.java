/*
 * The setters (video, output file, filter, size) must all be called before startRecord, which
 * starts the thread once. run prepares the codecs, EGL and muxer, and only then publishes handler.
 * Up to that point doFrameControl posts nothing. Each tick from a timer posts at most one
 * renderFrame to this thread's looper, and only this thread touches the codecs and the GL context.
 * A second HandlerThread receives the frame-available callbacks, which renderFrame waits for.
 * sendQuit releases everything on this thread and ends its loop; a failure anywhere reports
 * (false, -1).
 */
package com.quaverel.videomaker.cutouteffect.video.render;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.cyvirix.instafilter.filter.gpu.father.GPUImageFilter;
import org.cyvirix.instafilter.filter.gpu.father.OpenGlUtils;

/**
 * Records an effect video through a filter into an MP4, off screen: the source is decoded
 * (MediaExtractor, MediaCodec) onto an OES texture, drawn through the filter into the input
 * surface of an H.264 encoder (EGL, recordable), and muxed (MediaMuxer). Frames are paced by
 * doFrameControl, one decoded frame per call; progress is the share of the source's duration
 * done, and the last report, once the source ends, is (true, 100).
 */
public class RecordRenderThread extends Thread {

    public interface OnRecordingProgressListener {
        void onRecordingProgress(boolean isFinish, int progress);
    }

    private static final String MIME = "video/avc";
    /**
     * EGL attribute for a config whose window surface may feed a video encoder; EGL14 names no
     * constant for it.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Each dequeue waits at most 10 000 microseconds, that is 10 ms.
     */
    private static final long TIMEOUT_US = 10000;

    private final Context context;
    private String videoPath;
    private MovieRenderer.VideoLocationType locationType = MovieRenderer.VideoLocationType.SDCard;
    private File outputFile;
    private GPUImageFilter filter;
    /**
     * Defaults used when setOutputSize is never called.
     */
    private int outputWidth = 720, outputHeight = 1280;
    private int frameRate = 25;
    private OnRecordingProgressListener listener;

    /**
     * Written on this thread once prepare succeeds and read from the timer's thread, hence
     * volatile.
     */
    private volatile Handler handler;
    private volatile boolean recording;
    /**
     * True from the moment a frame is posted until its renderFrame returns, so at most one frame
     * is queued at a time.
     */
    private volatile boolean framePending;
    private volatile boolean quitRequested;
    /**
     * Set at the source's end or on failure. After that, doFrameControl posts nothing and
     * renderFrame returns at once.
     */
    private boolean finished;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private MediaExtractor extractor;
    private MediaCodec decoder, encoder;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the encoder reports its output format; the muxer is started at that point.
     */
    private int muxerTrack = -1;
    private boolean inputDone;
    private long durationUs;
    private int textureId = OpenGlUtils.NO_TEXTURE;
    private SurfaceTexture surfaceTexture;
    private Surface decoderSurface;
    private Surface encoderSurface;
    private HandlerThread frameThread;
    private final Object frameLock = new Object();
    /**
     * Guarded by frameLock: set on the RecordFrames thread, consumed by awaitFrame.
     */
    private boolean frameAvailable;
    /**
     * Reused by both decoder and encoder dequeues, so its fields must be read before the next
     * dequeue overwrites them.
     */
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final FloatBuffer cubeBuffer = OpenGlUtils.floatBuffer(OpenGlUtils.CUBE);
    private final FloatBuffer textureBuffer = OpenGlUtils.floatBuffer(OpenGlUtils.TEXTURE_FLIPPED);

    public RecordRenderThread(Context context) {
        super("RecordRenderThread");
        this.context = context;
    }

    public void setVideo(String path, MovieRenderer.VideoLocationType type) {
        videoPath = path;
        locationType = type;
        // A throwaway extractor read only for the frame rate. Any error leaves the default of 25,
        // and the probe is released either way.
        MediaExtractor probe = new MediaExtractor();
        try {
            setSource(probe);
            int track = selectVideoTrack(probe);
            if (track >= 0) {
                MediaFormat format = probe.getTrackFormat(track);
                // Only a positive rate is taken, which keeps getFrameInterval from dividing by
                // zero.
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE) && format.getInteger(MediaFormat.KEY_FRAME_RATE) > 0) {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            probe.release();
        }
    }

    public void setOutputTempleFile(File file) {
        outputFile = file;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * The encoder takes even sizes only, so odd ones are rounded down.
     */
    public void setOutputSize(int width, int height) {
        // For example 721x1281 becomes 720x1280.
        outputWidth = width / 2 * 2;
        outputHeight = height / 2 * 2;
    }

    public void setRecordingProgressListener(OnRecordingProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Milliseconds between frames at the source's frame rate (25 fps when it names none).
     */
    public long getFrameInterval() {
        // 25 fps gives 40 ms and 30 fps gives 33. The floor of 1 covers rates above 1000.
        return Math.max(1, 1000 / frameRate);
    }

    public void startRecord() {
        recording = true;
        // A thread can start only once, so a later startRecord after stopRecord just sets the flag
        // again.
        if (getState() == State.NEW) {
            start();
        }
    }

    public void stopRecord() {
        recording = false;
    }

    /**
     * Called from the pacing timer: asks for the next frame unless one is still being drawn.
     */
    public void doFrameControl(long frameTimeNanos) {
        Handler h = handler;
        if (h == null || !recording || framePending || finished) {
            return;
        }
        // Set before posting, so ticks that arrive while this frame is drawn return early.
        framePending = true;
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    renderFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A throwing frame ends the recording with a (false, -1) report; framePending
                    // is still cleared below.
                    fail();
                }
                framePending = false;
            }
        });
    }

    public void sendQuit() {
        recording = false;
        // Covers a quit that arrives while prepare runs: handler is still null then, so nothing is
        // posted and run checks this flag instead.
        quitRequested = true;
        Handler h = handler;
        if (h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on this thread, where the EGL context is current, before the loop is
                    // ended.
                    release();
                    Looper.myLooper().quit();
                }
            });
        }
    }

    @Override
    public void run() {
        // Must precede the Handler, which binds to this thread's looper.
        Looper.prepare();
        try {
            prepare();
            handler = new Handler(Looper.myLooper());
        } catch (Throwable t) {
            t.printStackTrace();
            fail();
            release();
            return;
        }
        // A quit requested during prepare posted nothing, so the resources are freed here and the
        // loop never starts.
        if (quitRequested) {
            release();
            return;
        }
        Looper.loop();
    }

    private void fail() {
        finished = true;
        recording = false;
        if (listener != null) listener.onRecordingProgress(false, -1);
    }

    private void setSource(MediaExtractor ex) throws Exception {
        if (locationType == MovieRenderer.VideoLocationType.Assets) {
            AssetFileDescriptor fd = context.getAssets().openFd(videoPath);
            try {
                ex.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                fd.close();
            }
        } else {
            ex.setDataSource(videoPath);
        }
    }

    private static int selectVideoTrack(MediaExtractor ex) {
        for (int i = 0; i < ex.getTrackCount(); i++) {
            String mime = ex.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            // Only the first video track is used; audio tracks are skipped, and the muxer gets one
            // track.
            if (mime != null && mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    private void prepare() throws Exception {
        extractor = new MediaExtractor();
        setSource(extractor);
        int track = selectVideoTrack(extractor);
        if (track < 0) {
            throw new IllegalStateException("no video track in " + videoPath);
        }
        extractor.selectTrack(track);
        MediaFormat inputFormat = extractor.getTrackFormat(track);
        // An unknown duration is stored as 0, which keeps every progress report at 0 until the
        // end.
        durationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0;

        MediaFormat outputFormat = MediaFormat.createVideoFormat(MIME, outputWidth, outputHeight);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Four bits per pixel per second, for example 720x1280 gives 3 686 400 bit/s.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, outputWidth * outputHeight * 4);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Asks for a key frame every second.
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(MIME);
        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface between configure and start.
        encoderSurface = encoder.createInputSurface();
        encoder.start();

        // The EGL window surface sits on the encoder's input, so each eglSwapBuffers hands one
        // frame to the encoder.
        setupEgl(encoderSurface);

        // The texture is created only after setupEgl made the context current, as GL calls need
        // it.
        textureId = MovieRenderer.createOesTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        frameThread = new HandlerThread("RecordFrames");
        frameThread.start();
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                synchronized (frameLock) {
                    frameAvailable = true;
                    frameLock.notifyAll();
                }
            }
        }, new Handler(frameThread.getLooper()));
        decoderSurface = new Surface(surfaceTexture);
        decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        decoder.configure(inputFormat, decoderSurface, null, 0);
        decoder.start();

        // filter must be set by now. It is initialised in the recording context, sized to the
        // output and matched by the viewport.
        filter.init();
        filter.onOutputSizeChanged(outputWidth, outputHeight);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        // The muxer is created last; it is started in drainEncoder once the format is known.
        muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    private void setupEgl(Surface surface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize failed");
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        // A single config is requested; a false return or a count of 0 aborts prepare.
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
            throw new IllegalStateException("no recordable EGL config");
        }
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        // The context stays current on this thread, which is why renderFrame and release must run
        // here.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    /**
     * Feeds the decoder until it hands out one frame, draws it into the encoder and reports the
     * progress; at the source's end, closes the file and reports (true, 100).
     */
    private void renderFrame() throws Exception {
        if (finished) return;
        while (true) {
            // One input buffer is fed per pass until the extractor runs dry.
            if (!inputDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(buffer, 0);
                    // A negative size means no samples are left, so an empty end-of-stream buffer
                    // is queued once.
                    if (size < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // While no decoded output is ready, the encoder is drained so it does not stall, and
            // the loop tries again.
            if (outIndex < 0) {
                drainEncoder(false);
                continue;
            }
            // Flags, size and time are copied now because drainEncoder reuses info.
            boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            boolean render = info.size > 0;
            long ptsUs = info.presentationTimeUs;
            // Releasing with render set sends the frame to decoderSurface, which fires
            // onFrameAvailable on RecordFrames.
            decoder.releaseOutputBuffer(outIndex, render);
            if (render) {
                // Waits until that frame reaches the texture; otherwise updateTexImage could latch
                // the previous one.
                awaitFrame();
                surfaceTexture.updateTexImage();
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                filter.onDraw(textureId, cubeBuffer, textureBuffer);
                // The encoder's timestamps come from the source's, converted from microseconds to
                // nanoseconds.
                EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, ptsUs * 1000);
                EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                drainEncoder(false);
            }
            // At the end, input is closed, the encoder is drained to its end-of-stream buffer, and
            // release stops the muxer before 100 is reported.
            if (end) {
                encoder.signalEndOfInputStream();
                drainEncoder(true);
                finished = true;
                recording = false;
                release();
                if (listener != null) listener.onRecordingProgress(true, 100);
            } else if (render && listener != null) {
                // For example 3 000 000 us of a 12 000 000 us source gives 25. The cap of 99
                // leaves 100 for the end report alone.
                int progress = durationUs > 0 ? (int) Math.min(99, ptsUs * 100 / durationUs) : 0;
                listener.onRecordingProgress(false, progress);
            }
            // Returns after one drawn frame or the end; an empty, non-final output buffer loops
            // for another.
            if (render || end) return;
        }
    }

    private void awaitFrame() throws InterruptedException {
        synchronized (frameLock) {
            // The wait is bounded at 2.5 s. The exception reaches the posted runnable, which calls
            // fail.
            long deadline = System.currentTimeMillis() + 2500;
            while (!frameAvailable) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) throw new IllegalStateException("decoded frame never arrived");
                frameLock.wait(left);
            }
            // Cleared so that the next frame needs its own callback.
            frameAvailable = false;
        }
    }

    private void drainEncoder(boolean endOfStream) {
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Outside end-of-stream, an empty queue ends the drain. At end-of-stream, polling
                // continues until the final buffer appears.
                if (!endOfStream) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track is added and the muxer started on this event; buffers seen earlier are
                // dropped by the muxerTrack check below.
                muxerTrack = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data already travels in the output format given to addTrack, so
                    // it is not written as a sample.
                    info.size = 0;
                }
                if (info.size > 0 && muxerTrack >= 0) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(muxerTrack, data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    private void release() {
        try {
            // Each group has its own try, so one failed stop does not keep the rest from being
            // freed. Nulled fields make a repeated call skip them.
            if (decoder != null) { decoder.stop(); decoder.release(); decoder = null; }
        } catch (Exception e) { e.printStackTrace(); }
        try {
            if (encoder != null) { encoder.stop(); encoder.release(); encoder = null; }
        } catch (Exception e) { e.printStackTrace(); }
        try {
            // stop is called only when the muxer was started, that is when a track was added.
            if (muxer != null) { if (muxerTrack >= 0) muxer.stop(); muxer.release(); muxer = null; }
        } catch (Exception e) { e.printStackTrace(); }
        if (extractor != null) { extractor.release(); extractor = null; }
        if (decoderSurface != null) { decoderSurface.release(); decoderSurface = null; }
        if (surfaceTexture != null) { surfaceTexture.release(); surfaceTexture = null; }
        if (frameThread != null) { frameThread.quitSafely(); frameThread = null; }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The filter is destroyed while its context is still current, before the context is
            // unbound and destroyed.
            if (filter != null && filter.isInitialized()) filter.destroy();
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(eglDisplay, eglSurface);
            if (eglContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
            eglDisplay = EGL14.EGL_NO_DISPLAY;
            eglSurface = EGL14.EGL_NO_SURFACE;
            eglContext = EGL14.EGL_NO_CONTEXT;
        }
        // The encoder's input surface is released only after the EGL surface built on it is gone.
        if (encoderSurface != null) { encoderSurface.release(); encoderSurface = null; }
    }
}
