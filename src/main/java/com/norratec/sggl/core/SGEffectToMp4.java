/*
 * Renders a scene graph offscreen and encodes it into an MP4, optionally muxing a looped
 * background audio track. exportAsyn runs the whole job on a new thread: it builds an H.264
 * encoder with createEncoder, binds EGL to the encoder's input surface, draws frames paced by the
 * player clock, and calls drainEncoder after each swap to move encoded output into the muxer.
 * drainEncoder adds the video and audio tracks and starts the muxer on the first format change, so
 * copyAudioSamples may only run after that. The encoder, muxer, extractor and EGL state live in
 * public fields shared by these methods, and release tears them down; cancle sets a flag the loop
 * polls.
 */
package com.norratec.sggl.core;

import app.text.TextHelpers;
import app.gl.EglCore;
import app.gl.FileUtils;
import app.scene.graph.GlobalGraph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 效果转mp4视频
 * 1、使用OpenGL ES的SGRenderer绘制视频帧
 * 2、MediaCodec的createInputSurface()生成输入surface，在egl上下文画好后eglSwapBuffers()画面后写入到视频文件中
 * 3、将背景音乐写入到视频文件中
 */
public class SGEffectToMp4 {
    public MediaExtractor audioExtractor = new MediaExtractor();    //音频提取器
    public MediaCodec encoder;                     //视频编码器
    public MediaMuxer muxer;                       //视频混合器
    public EglCore eglCore;                        //OpenGL Core
    /**
     * Set once the muxer has been started in drainEncoder; release uses it to decide whether
     * muxer.stop() may be called, and a second format change throws.
     */
    public boolean formatChanged = false;          //format改变标记
    public int     videoTrackIndex = 0;            //视频通道
    public int     audioTrackIndex = 0;            //音频通道
    /**
     * Audio length in microseconds, read from its track format; copyAudioSamples adds it once per
     * loop pass to shift timestamps.
     */
    public long    audioDurationUs;                //音频时长
    public int     bufferSize;                     //缓存尺寸
    public String  tempAudioPath = null;           //背景音文件
    /**
     * Track number inside the extractor, as opposed to audioTrackIndex, which is the track number
     * in the muxer.
     */
    public int     audioTrack = 0;                 //背景音文件Track
    /**
     * Volatile because cancle() writes it from another thread while the encode thread polls it.
     */
    public volatile boolean cancelled = false;     //终止导出视频
    public Context context = null;                 //Context
    public int     loopCount;                      //音乐循环次数
    /**
     * Copied from the exporter's duration, not from the sound, so each audio pass is cut at the
     * video length.
     */
    public long    loopDurationMillis;                //音乐循环时长

    public SGEffectToMp4(Context context) {
        this.context = context;
    }

    /**
     * 异步导出mp4合成拼帧图片序列帧
     */
    public void exportAsyn(final String projectFilePath, final String destinationPath, final SGWorkListener workListener) {
        // Returns at once; results arrive through workListener from the worker thread: done(FALSE,
        // ...) on a missing exporter or any exception, cancelled(...) after a cancel, or
        // progressUpdate(100) then done(TRUE).
        Thread encodeThread = new Thread() {
            @Override
            public void run() {
                String rootDirPath = FileUtils.getParentPath(projectFilePath);
                SGRenderer renderer = new SGRenderer(context);
                boolean exported = false;
                try {
                    GlobalGraph global = GlobalGraph.load(projectFilePath);
                    if (global.exporter == null) {
                        workListener.done(Boolean.FALSE, "SGEffectToMp4encodeVideoToMp4() error！ global.exporter == null");
                        return;
                    }
                    global.attachRenderer(renderer);
                    String path;
                    //带背景音乐时导出到mp4
                    if (global.bgSound != null &&
                        (path = global.bgSound.filePath) != null && path.length() > 0) {
                        // The sound path is relative to the project file's directory; the sound is
                        // stopped and detached from the graph, and is muxed from the file instead.
                        tempAudioPath = rootDirPath + global.bgSound.filePath;
                        loopCount = global.bgSound.loopCount;
                        loopDurationMillis = global.exporter.durationMillis;
                        global.bgSound.stop();
                        global.bgSound = null;
                    }

                    //输出视频参数
                    int exportWidth = global.exporter.widthPx, exportHeight = global.exporter.heightPx;
                    if (exportHeight == 0) {  //宽高比下指定宽，高度自动
                        // Example: width 720 and an effect rect of 1600 by 900 give 720 * 900 /
                        // 1600 = 405; createEncoder later rounds that down to 404.
                        exportHeight = (int)(exportWidth * global.exporter.effectRect.height() / global.exporter.effectRect.width());
                    }
                    int exportFrameRate = (int) global.exporter.frameRate;      //导出帧率
                    // Example: 5000 ms at 30 fps gives 150 frames, with a step of 1000 / 30 = 33
                    // ms by integer division.
                    long exotFrameTotal = global.exporter.durationMillis * exportFrameRate / 1000;   //导出帧总数
                    // A frame rate of 0 throws ArithmeticException here, which ends in
                    // done(FALSE).
                    int exportFrameTimeDelta = 1000 / exportFrameRate;          //导出帧时间间隔ms

                    //bitrate = 宽 * 高 * 2
                    encoder = createEncoder(exportWidth, exportHeight, exportWidth * exportHeight * 2, exportFrameRate);
                    eglCore = new EglCore();
                    // The input surface must be taken after configure() in createEncoder and
                    // before encoder.start(); whatever is swapped on this EGL surface becomes
                    // encoder input.
                    eglCore.init(encoder.createInputSurface());
                    EGL14.eglMakeCurrent(eglCore.eglDisplay, eglCore.eglSurface, eglCore.eglSurface, eglCore.eglContext);
                    eglCore.checkEglError("eglMakeCurrent");

                    renderer.onSurfaceCreated(null, null);
                    renderer.onSurfaceChanged(null, exportWidth,  exportHeight);
                    muxer = new MediaMuxer(destinationPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

                    //=================渲染==================
                    renderer.playerManager.start();
                    //编码前先预渲染10帧
                    for (int i = 0; i < 10; i++) {
                        // These warm-up frames are drawn without eglSwapBuffers and before
                        // encoder.start(), so none of them reaches the file.
                        renderer.onDrawFrame(null);
                        sleep(10);
                    }

                    //开始编码
                    encoder.start();
                    int currFrameNum = 0;
                    long currTime;
                    int progress = 0, newProgress;
                    do {
                        if (currFrameNum >= exotFrameTotal) {
                            break;  //渲染满足最大帧数
                        }
                        currTime = renderer.playerManager.getGlobalTimeMillis();  //渲染帧时间戳
                        // continue in a do-while jumps to the !cancelled test, so this spins until
                        // the player clock passes the frame's slot; frame 3 with a 33 ms step
                        // waits for a time above 99 ms.
                        if (currTime <= ((long) currFrameNum * exportFrameTimeDelta)) {
                            continue;  //没到渲染下一帧时间
                        }
                        renderer.onDrawFrame(null);
                        //设置时间戳
                        EGLExt.eglPresentationTimeANDROID(eglCore.eglDisplay, eglCore.eglSurface, currTime * 1000000);
                        eglCore.checkEglError("eglPresentationTimeANDROID");
                        //交换egl缓冲显示
                        EGL14.eglSwapBuffers(eglCore.eglDisplay, eglCore.eglSurface);
                        eglCore.checkEglError("eglSwapBuffers");
                        drainEncoder(false);

                        //进度更新
                        currFrameNum++;
                        // Example: frame 75 of 150 gives 50; the listener is only called when the
                        // whole percent rises.
                        newProgress = (int)(currFrameNum * 100 /exotFrameTotal);
                        if (progress < newProgress) {
                            progress = newProgress;
                            workListener.progressUpdate(progress, "export frame num=" + exotFrameTotal);
                        }
                    } while (!cancelled);

                    //发送流结束标记
                    encoder.signalEndOfInputStream();
                    // Reached both on completion and on cancel; with endOfStream true the drain
                    // waits for the end-of-stream buffer.
                    drainEncoder(true);

                    //停止渲染
                    renderer.playerManager.pause();
                    //混合背景音乐
                    if (tempAudioPath != null) {
                        // Each pass restarts the audio from 0, shifted by one audio length, and
                        // stops at the video duration in microseconds.
                        for (int i = 0; i < loopCount; i++) {
                            copyAudioSamples(i, loopDurationMillis * 1000);
                            if (cancelled)
                                break;
                        }
                    }
                    release();
                    renderer.finish();
                    // Set only after resources are freed, so an exception past this point skips
                    // the cleanup in the catch block.
                    exported = true;

                    //========================
                    if (cancelled) {
                        File file = new File(destinationPath);
                        if (file.isFile()) {
                            file.delete();
                        }
                        workListener.cancelled("export is cancelled");
                        return;
                    }
                    workListener.progressUpdate(100, "export complete!");
                    workListener.done(Boolean.TRUE,"export success!");
                } catch (Exception e) {
                    if (!exported) {
                        // Each cleanup step is guarded separately so a failure in release() still
                        // lets the renderer finish and the partial file be deleted.
                        try {
                            release();
                        } catch (Exception ignored) {
                        }
                        try {
                            renderer.finish();
                        } catch (Exception ignored) {
                        }
                        File file = new File(destinationPath);
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                    workListener.done(Boolean.FALSE,
                            TextHelpers.startBuilder("encodeVideoToMp4(): export exception!")
                            .append(e.toString()).toString());
                }
            }
        };
        encodeThread.start();
    }

    /**
     * 创建编码器CODEC_ID_H264
     */
    public final MediaCodec createEncoder(int width, int height, int bitRate, int frameRate) throws IOException {
        // Width and height are rounded down to even, e.g. 405 & ~1 = 404; COLOR_FormatSurface
        // means frames come from the input surface, and the key-frame interval is 10 seconds.
        MediaFormat outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width & ~1, height & ~1);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

        String encodeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaCodec encoder = MediaCodec.createEncoderByType(encodeType); //创建编码器
        // The codec is only configured here; the caller must create its input surface and then
        // call start().
        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return encoder;
    }

    /**
     * 终止导出线程
     */
    public void cancle() {
        // Only sets the flag; the encode thread sees it at its next loop check or drain, so the
        // export stops asynchronously.
        cancelled = true;
    }

    /**
     * 复制背景音乐（暂时没有做采样率的转换混合）
     */
    @SuppressLint("WrongConstant")
    public final void copyAudioSamples(int loopCount, long maxTimeUs) {
        //提取音频并且添加到混合树中
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // The loopCount parameter is the pass index and shadows the field; the muxer must already
        // be started with audioTrackIndex added.
        audioExtractor.selectTrack(audioTrack);
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        do {
            int sampleSize = audioExtractor.readSampleData(buffer, 0);
            if (sampleSize < 0) {
                break;
            }
            info.offset = 0;
            info.size = sampleSize;
            info.flags = audioExtractor.getSampleFlags();
            // Example: with a 2,000,000 us audio track, a sample at 500,000 us in pass 1 is
            // written at 2,500,000 us.
            info.presentationTimeUs = audioExtractor.getSampleTime() + audioDurationUs * loopCount;
            muxer.writeSampleData(audioTrackIndex, buffer, info);
            audioExtractor.advance();
        } while (info.presentationTimeUs <= maxTimeUs);
        // Rewinds and unselects the track so the next pass starts again from the beginning.
        audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        audioExtractor.unselectTrack(audioTrack);
    }

    /**
     * 排空编码器，并且添加到混合文件里，同时监听检测format改变
     */
    public final void drainEncoder(boolean endOfStream) throws IOException {
        // Each dequeue waits at most 1 ms, so a call without end of stream returns quickly once no
        // output is ready.
        final int TIMEOUT_USEC = 1000;
        //存储编码后的数据和信息
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        do {
            //返回buffer索引,输出队列成功则返回一个buffer索引，或者以下INFO_*负值常量之一
            int encoderIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
            // Happens once, before any encoded buffer; every track must be added before
            // muxer.start(), which is why the audio track is added here too.
            if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (formatChanged) {
                    throw new SGException("SGEffectToMp4outPutFrame(): format changed twice");
                }
                MediaFormat mediaformat = encoder.getOutputFormat();
                videoTrackIndex = muxer.addTrack(mediaformat);

                //添加音频解封器和音频混合
                if (tempAudioPath != null && tempAudioPath.length() != 0) {
                    audioExtractor.setDataSource(tempAudioPath);
                    for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
                        MediaFormat format = audioExtractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        // Only the first track whose MIME type starts with audio/ is used.
                        if (mime.startsWith("audio/")) {
                            audioDurationUs = (long) format.getLong(MediaFormat.KEY_DURATION);
                            audioTrack = i;
                            audioTrackIndex = muxer.addTrack(format);
                            bufferSize = 64 * 1024; //64KB
                            break;
                        }
                    }
                }
                muxer.start();
                formatChanged = true;
            }
            // A negative index (no output yet, or format changed) ends this call, except after end of
            // input, where it waits for the end-of-stream buffer (unless the export is cancelled).
            if (encoderIndex < 0) {
                if (endOfStream && !cancelled) {
                    continue;
                }
                return;
            }
            boolean written = false;
            // Zero-size buffers, such as a bare end-of-stream marker, are not written to the muxer
            // but are still released.
            if (info.size > 0) {
                ByteBuffer encodedData = encoder.getOutputBuffer(encoderIndex);
                // 数据的偏移量
                encodedData.position(info.offset);
                encodedData.limit(info.offset + info.size);
                // 添加数据到muxer
                muxer.writeSampleData(videoTrackIndex, encodedData, info);
                written = true;
            }
            encoder.releaseOutputBuffer(encoderIndex, written);
        } while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);
    }

    /**
     * Frees each resource still set and nulls it, so it works after a partial setup; the EGL
     * context is unbound before its context and surface are destroyed and the display terminated.
     */
    public final void release() {
        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (eglCore != null) {
            EGLDisplay display = eglCore.eglDisplay;
            if (display != EGL14.EGL_NO_DISPLAY) {
                EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
                EGL14.eglMakeCurrent(display, noSurface, noSurface, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroyContext(eglCore.eglDisplay, eglCore.eglContext);
                EGL14.eglDestroySurface(eglCore.eglDisplay, eglCore.eglSurface);
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(eglCore.eglDisplay);
            }
            eglCore.eglDisplay = EGL14.EGL_NO_DISPLAY;
            eglCore.eglContext = EGL14.EGL_NO_CONTEXT;
            eglCore.eglSurface = EGL14.EGL_NO_SURFACE;
            eglCore.surface = null;
            eglCore = null;
        }
        if (muxer != null) {
            // stop() is only legal on a started muxer, which formatChanged tracks.
            if (formatChanged) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
    }


}
