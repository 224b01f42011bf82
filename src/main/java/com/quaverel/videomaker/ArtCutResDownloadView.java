/*
 * Each startDownload takes a new attempt number, and every save callback and the timeout runnable
 * compare their captured number with attempt; on a mismatch they do nothing, so only the newest
 * attempt can change the view or reach the listener. Progress events push the timeout back, and
 * fail moves attempt on so a late down or error from a timed-out attempt is ignored. Save
 * callbacks pass through onMain so their checks run on the main looper, where the timeout runs
 * too.
 */
package com.quaverel.videomaker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

/**
 * Downloads and unpacks one effect (ArtCutEffectRes.save) and shows its progress. The download
 * runs with the application context, so it goes on when the screen closes. If no data arrives
 * for timeoutMs, the attempt counts as failed: its later events are dropped and downloadError is
 * reported once. A finished download hides the view; a failed one leaves it shown. All callbacks
 * come on the main thread.
 */
public class ArtCutResDownloadView extends FrameLayout {

    public interface DownloadCallback {
        void progress(int currentSize, int maxSize);

        void downloadSuc(ArtCutEffectRes res);

        void downloadError();
    }

    /**
     * Main-looper handler used both to post the timeout and to move save callbacks onto the main
     * thread; cancelTimeout removes the timeout from this same handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private TextView percentText;
    private DownloadCallback downLoadCallback;
    /**
     * Generation counter, raised by each startDownload and by fail; any callback whose captured
     * value no longer equals it is stale.
     */
    private int attempt;
    /**
     * The single pending timeout, or null; restartTimeout cancels the old one before posting, so
     * at most one is queued.
     */
    private Runnable timeoutRunnable;

    public ArtCutResDownloadView(Context context) {
        this(context, null);
    }

    public ArtCutResDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_cut_res_download, this, true);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        percentText = (TextView) findViewById(R.id.download_percent);
    }

    public void setDownLoadCallback(DownloadCallback downLoadCallback) {
        this.downLoadCallback = downLoadCallback;
    }

    /**
     * A null res returns before anything changes, so a running attempt stays current. timeoutMs is
     * an idle limit counted from the start and from each progress event, not a cap on the whole
     * download.
     */
    public void startDownload(final ArtCutEffectRes res, final int timeoutMs, final boolean showProgress) {
        if (res == null) {
            return;
        }
        // A new number makes any earlier attempt stale: with attempt 3 in flight, a second call
        // makes current 4 and events captured as 3 are dropped.
        final int current = ++attempt;
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        percentText.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        showPercent(0);
        restartTimeout(current, timeoutMs);
        res.save(getContext().getApplicationContext(), new ArtCutEffectRes.StoreCallback() {
            @Override
            public void down() {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (current != attempt) {
                            return;
                        }
                        // The timeout is cancelled first so it cannot call fail after a success.
                        cancelTimeout();
                        showPercent(100);
                        // Done: out of the way of the screen under it.
                        setVisibility(View.GONE);
                        if (downLoadCallback != null) {
                            downLoadCallback.downloadSuc(res);
                        }
                    }
                });
            }

            @Override
            public void error() {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // An error from a stale attempt is silent; only the current attempt
                        // reports downloadError.
                        if (current == attempt) {
                            fail();
                        }
                    }
                });
            }

            @Override
            public void progress(final int cur, final int total) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (current != attempt) {
                            return;
                        }
                        // Every current progress event, even one with total 0, moves the deadline
                        // timeoutMs further out.
                        restartTimeout(current, timeoutMs);
                        // A total of 0 or less leaves the percent unchanged while the listener
                        // still gets cur and total. Example: cur 512, total 2048 gives 25; the
                        // long product avoids int overflow once cur exceeds 21474836.
                        if (total > 0) {
                            showPercent((int) (cur * 100L / total));
                        }
                        if (downLoadCallback != null) {
                            downLoadCallback.progress(cur, total);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared by error and the timeout; unlike success it leaves the view visible.
     */
    private void fail() {
        cancelTimeout();
        // Later events of this attempt are dropped.
        attempt++;
        if (downLoadCallback != null) {
            downLoadCallback.downloadError();
        }
    }

    private void showPercent(int percent) {
        progressBar.setProgress(percent);
        percentText.setText(getResources().getString(R.string.effect_downloading_percent, percent));
    }

    /**
     * The runnable captures current, so a timeout from a replaced attempt does nothing even if it
     * was already queued.
     */
    private void restartTimeout(final int current, int timeoutMs) {
        cancelTimeout();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (current == attempt) {
                    fail();
                }
            }
        };
        handler.postDelayed(timeoutRunnable, timeoutMs);
    }

    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    private void onMain(Runnable runnable) {
        // Already on the main thread the runnable runs at once; otherwise it is queued on the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
