/*
 * Provides a one-shot 15-second timeout on the main thread. go schedules the runnable, run marks
 * timeUp and posts the ITimeDone callback, and cancel removes the pending runnable.
 */
package com.quaverel.videomaker.utils;

import android.os.Handler;
import android.os.Looper;

public class ArtTimeRunnable implements Runnable {
    public static Handler handler = new Handler(Looper.getMainLooper());
    private ITimeDone iTimeDone;
    private boolean timeUp = false;
    private ArtTimeRunnable(ITimeDone iTimeDone) {
        this.iTimeDone = iTimeDone;
    }

    public static void cancel(final ArtTimeRunnable timeRunnable) {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (timeRunnable != null) {
                        // Removal only stops a run that has not happened yet; once run has posted
                        // the callback, cancelling no longer stops it.
                        handler.removeCallbacks(timeRunnable);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArtTimeRunnable go(ITimeDone iTimeDone) {
        ArtTimeRunnable timeRunnable = new ArtTimeRunnable(iTimeDone);
        handler.postDelayed(timeRunnable, 15000);
        return timeRunnable;
    }

    public boolean isTimeUp() {
        return timeUp;
    }

    @Override
    public void run() {
        // timeUp is set before the callback is posted, so isTimeUp already reads true while the
        // callback waits in the queue.
        timeUp = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (iTimeDone != null) {
                    iTimeDone.iTimeDone();
                }
            }
        });
    }

    public interface ITimeDone{
        void iTimeDone();
    }

    public static ITimeDone getTimeDone(ArtTimeRunnable artTimeRunnable) {
        return artTimeRunnable.iTimeDone;
    }
}
