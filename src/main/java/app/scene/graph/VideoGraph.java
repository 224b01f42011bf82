/*
 * Plays a video file as a scene node. onAttach opens the file with MediaExtractor, selects the
 * first video track and takes its pixel size as bounds. initialize, on the GL thread, creates an
 * OES texture with a SurfaceTexture and starts a MediaCodec decoder rendering into it. draw maps
 * the player clock into the clip, decodes forward until it reaches a frame at or past that time,
 * then draws the latest frame. release frees the decoder, extractor, surface and texture. draw and
 * feedInput share the decode position lastFrameUs and the two end-of-stream flags.
 */
package app.scene.graph;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

import geometry.Matrix3;
import geometry.Rect2;

import org.json.JSONObject;

/**
 * Video node (className "video"). The first video track of dirPath+videoFileName is decoded by
 * MediaCodec onto a SurfaceTexture and drawn as an external OES texture, following the player
 * clock and repeating numberCycles times.
 */
public class VideoGraph extends GraphNode {
    private static final String TAG = "VideoGraph";
    public String videoFileName = "";
    /**
     * Number of times the clip plays before it holds its last frame; read from the JSON with a
     * default of 1.
     */
    public int numberCycles = 1;
    // 视频信息: 时长和像素尺寸
    public ClipInfo mediaInfo = new ClipInfo();

    public MediaExtractor extractor = null;
    public MediaFormat format = null;
    public MediaCodec decoder = null;
    public SurfaceTexture surfaceTexture = null;
    public Surface surface = null;
    public int textureId = -1;
    /**
     * inputEos means end-of-stream has been queued to the decoder, outputEos that the decoder has
     * returned its end-of-stream buffer; a backward seek resets both.
     */
    public boolean inputEos = false;
    public boolean outputEos = false;
    /**
     * Presentation time in microseconds of the last frame released to the surface, or -1 before
     * any.
     */
    public long lastFrameUs = -1;

    @Override
    public void parseFields(JSONObject json) {
        videoFileName = json.optString("videoFileName", "");
        numberCycles = json.optInt("numberCycles", 1);
    }

    @Override
    public void writeFields(JSONObject json) {
        try {
            json.put("videoFileName", videoFileName);
            json.put("numberCycles", numberCycles);
        } catch (Exception e) {
        }
    }

    /** Opens the file and reads the track's size and length; bounds take the video's pixel size. */
    @Override
    public void onAttach() {
        try {
            extractor = new MediaExtractor();
            // videoFileName is resolved against the graph's dirPath.
            extractor.setDataSource(renderer.getGlobalUnsafe().dirPath + videoFileName);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                // Only the first track whose mime type starts with video/ is selected; any other
                // tracks stay unselected.
                if (f.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    extractor.selectTrack(i);
                    format = f;
                    mediaInfo.widthPx = f.getInteger(MediaFormat.KEY_WIDTH);
                    mediaInfo.heightPx = f.getInteger(MediaFormat.KEY_HEIGHT);
                    // KEY_DURATION is in microseconds, so 4,000,000 us becomes 4000 ms.
                    mediaInfo.durationMillis = f.getLong(MediaFormat.KEY_DURATION) / 1000;
                    bounds = new Rect2(0, 0, mediaInfo.widthPx, mediaInfo.heightPx);
                    break;
                }
            }
        } catch (Exception e) {
            // After a failure format can stay null; initialize then skips the decoder and draw
            // returns early.
            Log.e(TAG, "onAttach() " + videoFileName + " " + e);
        }
        dirty = true;
    }

    /** On the GL thread: makes the OES texture and starts the decoder on its surface. */
    @Override
    public void initialize() {
        // Returns early when there is no video track or the decoder is already running, so
        // repeated calls do nothing.
        if (format == null || decoder != null) {
            return;
        }
        try {
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            textureId = tex[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // The decoder renders its output into this SurfaceTexture, and updateTexImage moves
            // that output into the OES texture.
            surfaceTexture = new SurfaceTexture(textureId);
            surface = new Surface(surfaceTexture);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, surface, null, 0);
            decoder.start();
        } catch (Exception e) {
            Log.e(TAG, "initialize() " + videoFileName + " " + e);
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
        }
    }

    @Override
    public void draw(Matrix3 worldMatrix) {
        if (decoder == null) {
            return;
        }
        long time = renderer.playerManager.getGlobalTimeMillis();
        long duration = mediaInfo.durationMillis;
        // 循环 numberCycles 次, 之后停在最后一帧
        long local = (duration > 0 && time < duration * numberCycles) ? time % duration : Math.min(time, duration);
        // With duration 2000 ms and numberCycles 3, time 4500 gives local 500; time 7000 is past
        // 6000, so it gives min(7000, 2000) = 2000, the end of the clip.
        long targetUs = local * 1000;
        // A target earlier than the last decoded frame cannot be reached by decoding forward.
        if (targetUs < lastFrameUs) {
            // 时间回退(新一轮或 seek): 从前一个关键帧重新解码
            extractor.seekTo(targetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Flushing drops the buffers queued before the seek, so old frames do not reach the
            // surface.
            decoder.flush();
            inputEos = outputEos = false;
            // Setting -1 lets the loop below run again from the new position.
            lastFrameUs = -1;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Bounded so one frame never blocks the GL thread for long.
        for (int i = 0; i < 30 && !outputEos && lastFrameUs < targetUs; i++) {
            if (!inputEos) {
                feedInput();
            }
            // Waits up to 1000 us for a decoded frame; any negative status, such as none ready
            // yet, is skipped and the loop tries again.
            int index = decoder.dequeueOutputBuffer(info, 1000);
            if (index >= 0) {
                lastFrameUs = info.presentationTimeUs;
                outputEos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Only buffers with data are rendered to the surface; an empty buffer, such as a
                // bare end-of-stream one, is dropped.
                decoder.releaseOutputBuffer(index, info.size > 0);
            }
        }
        // Latches the newest decoded frame into the OES texture; this must run on the GL thread
        // that owns the texture.
        surfaceTexture.updateTexImage();
        // Passing true selects the OES program and the flipped texture coordinates in drawTexture.
        renderer.drawTexture(textureId, worldMatrix, bounds, blendMode, true, getWorldAlpha(), 0);
    }

    public void feedInput() {
        // Returns for this iteration if no input buffer frees up within 1000 us.
        int index = decoder.dequeueInputBuffer(1000);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = decoder.getInputBuffer(index);
        int size = extractor.readSampleData(buffer, 0);
        // readSampleData returns a negative size once the track has no more samples, and an empty
        // buffer flagged end-of-stream tells the decoder so.
        if (size < 0) {
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputEos = true;
        } else {
            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), extractor.getSampleFlags());
            // The extractor moves to the next sample only after the current one has been queued.
            extractor.advance();
        }
    }

    @Override
    public void release() {
        if (decoder != null) {
            try {
                // If stop throws, the error is printed and release still runs.
                decoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // The id stays -1 when initialize never created a texture.
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        textureId = -1;
    }

    @Override
    public String getClassName() {
        return "video";
    }
}
