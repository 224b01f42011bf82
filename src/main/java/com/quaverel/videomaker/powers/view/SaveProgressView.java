/*
 * Save progress panel that inflates its own layout and plays the save_progress drawable through
 * Glide in its image view. It exposes a progress bar that callers move from resetProgress through
 * setProgressValue to setFinish, and close only hides the view.
 */
package com.quaverel.videomaker.powers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.quaverel.videomaker.R;

public class SaveProgressView extends ConstraintLayout {

    private ProgressBar mProgressBar;

    private Context mContext;

    public SaveProgressView(Context context) {
        super(context);
        init(context);
    }

    public SaveProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SaveProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SaveProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // ConstraintLayout 1.1.3 (the newest aapt v1 links) has no defStyleRes constructor.
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        // Attaching to this view puts the layout's children inside it, so the findViewById calls
        // below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.view_power_save_progress, this,true);
        mContext = context;

        mProgressBar = (ProgressBar) findViewById(R.id.progress_save_video);

        ImageView gifContainer = (ImageView) findViewById(R.id.save_gif_container);
        Glide.with(mContext).load(R.drawable.save_progress).into(gifContainer);

    }

    public void setProgressValue(int value) {
        mProgressBar.setProgress(value);
    }

    public void resetProgress() {
        mProgressBar.setProgress(0);
    }

    /**
     * Hiding keeps the current progress, so a reused view should call resetProgress before it is
     * shown again.
     */
    public void close() {
        setVisibility(GONE);
    }

    /**
     * Sets 100, the full value under ProgressBar's default maximum.
     */
    public void setFinish() {
        mProgressBar.setProgress(100);
    }

}
