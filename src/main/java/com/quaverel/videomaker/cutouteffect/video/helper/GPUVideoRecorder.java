/*
 * Wraps a RecordRenderThread and sets it up with a source video, an output file, a filter and an
 * output size. It then feeds the thread frame ticks from a java.util.Timer and passes its progress
 * on to one listener. Create it with createRecorder, then set the listener and call startRecord.
 * Call destroy to stop the timer and tell the render thread to quit.
 */
package com.quaverel.videomaker.cutouteffect.video.helper;

import android.content.Context;

import com.quaverel.videomaker.cutouteffect.video.render.MovieRenderer;
import com.quaverel.videomaker.cutouteffect.video.render.RecordRenderThread;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.cyvirix.instafilter.filter.gpu.father.GPUImageFilter;

public class GPUVideoRecorder {
    private final Timer mTimer = new Timer();
    private final TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's own background thread rather than the render thread, and hands
            // over the current monotonic time in nanoseconds.
            mRecordThread.doFrameControl(System.nanoTime());
        }
    };
    private RecordRenderThread mRecordThread;
    private OnGPUVideoRecordingProgressListener mRecordingProgressListener;

    public static GPUVideoRecorder createRecorder(Context context, GPUImageFilter aFilter, String videoPath, MovieRenderer.VideoLocationType locType, String subTitleText, int width, int height) {
        GPUVideoRecorder recorder = new GPUVideoRecorder();
        RecordRenderThread thread = new RecordRenderThread(context);
        thread.setVideo(videoPath, locType);
        // The subtitle-text argument is used as a file path. Missing parent folders and an empty
        // file are created before it goes to the thread, and an IOException is only printed.
        File file = new File(subTitleText);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        thread.setOutputTempleFile(file);
        thread.setFilter(aFilter);
        thread.setOutputSize(width, height);
        recorder.mRecordThread = thread;
        return recorder;
    }

    public void destroy() {
        // A cancelled Timer cannot schedule again, so after destroy startRecord throws
        // IllegalStateException.
        mTimer.cancel();
        mTimerTask.cancel();
        if (mRecordThread != null) {
            mRecordThread.sendQuit();
        }
    }

    public void setRecordingProgressListener(final OnGPUVideoRecordingProgressListener listener) {
        mRecordingProgressListener = listener;
        // The thread's callback is wrapped so that listeners receive this recorder as the first
        // argument.
        mRecordThread.setRecordingProgressListener(new RecordRenderThread.OnRecordingProgressListener() {
            @Override
            public void onRecordingProgress(boolean isFinish, int progress) {
                // The field is read at callback time, so setting it to null later stops delivery.
                if (mRecordingProgressListener != null)
                    mRecordingProgressListener.onRecordingProgress(GPUVideoRecorder.this, isFinish, progress);
            }
        });
    }

    public void startRecord() {
        // Fixed-delay repeats, with the interval read as milliseconds. The task can be scheduled
        // only once, so a second call throws IllegalStateException.
        mTimer.schedule(mTimerTask, 0, mRecordThread.getFrameInterval());
        mRecordThread.startRecord();
    }

    public void stopRecord() {
        mRecordThread.stopRecord();
    }

    public interface OnGPUVideoRecordingProgressListener {
        void onRecordingProgress(GPUVideoRecorder recorder, boolean isFinish, int progress);
    }
}
