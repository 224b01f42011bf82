/*
 * The overlay builds its views in code, a vertical box centred in the frame, and starts hidden, so
 * nothing shows until startSave. setProgress clamps its input and writes both the bar and the
 * formatted text; getProgress reads the value back from the bar.
 */
package com.quaverel.videomaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Full-screen overlay over the effect editors while an effect downloads: a dim cover that takes
 * the touches, a bar and the percent. startSave shows it at 0, setProgress moves it (percent, 0 to
 * 100) and goneMethod hides it.
 */
public class ArtCutResProgressView extends FrameLayout {

    private ProgressBar progressBar;
    private TextView percentText;

    public ArtCutResProgressView(Context context) {
        this(context, null);
    }

    public ArtCutResProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent black cover over the editor.
        setBackgroundColor(0x99000000);
        // Being clickable, the overlay consumes touches, so the views below get none while it is
        // visible.
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // 200 dp converted to pixels, e.g. 600 px at density 3.
        int barWidth = (int) (200 * getResources().getDisplayMetrics().density);
        box.addView(progressBar, new LinearLayout.LayoutParams(barWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        percentText = new TextView(context);
        percentText.setTextColor(0xFFFFFFFF);
        box.addView(percentText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(box, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(View.GONE);
    }

    public void startSave() {
        setProgress(0);
        setVisibility(View.VISIBLE);
    }

    public void setProgress(int percent) {
        // Clamped to the bar's 0 to 100 range so bar and text agree, e.g. 130 shows 100 and -5
        // shows 0.
        percent = Math.max(0, Math.min(100, percent));
        progressBar.setProgress(percent);
        percentText.setText(getResources().getString(R.string.effect_downloading_percent, percent));
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    public void goneMethod() {
        setVisibility(View.GONE);
    }
}
