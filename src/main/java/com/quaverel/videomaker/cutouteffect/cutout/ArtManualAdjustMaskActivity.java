/*
 * Reads the extras and, when the shared photo is missing or recycled, closes at once. Otherwise it
 * stretches the mask to the photo's size, wires every button to the splash view and lets the
 * view's own listener enable undo, redo and reset. The bitmaps are handed to the view only after
 * layout, by a posted runnable. On Next, the cut-out and its person box are checked before
 * anything is stored, so an empty result leaves the screen open with nothing changed.
 */
package com.quaverel.videomaker.cutouteffect.cutout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.ArtCutOutWrap;
import com.quaverel.videomaker.cutouteffect.ArtCutPasteUtils;
import com.quaverel.videomaker.cutouteffect.ArtPasteActivity;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

/**
 * Manual mask adjustment: the photo (ArtCutOutWrap.cartoon) is shown under its person mask
 * (ArtCutOutWrap.maskBit), which the user widens or narrows with the brush, zooms with two fingers,
 * undoes, redoes and resets. Next puts the photo cut by the edited mask into ArtCutOutWrap.cutout
 * and keeps the strokes (ArtSplashUtils) for a later visit. Normal mode then opens the cut-paste
 * editor with "effect_res" and "person_rect"; "for_adjust_mask" mode returns RESULT_OK to it
 * instead (request 21860), and Back there leaves the editor too.
 */
public class ArtManualAdjustMaskActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The stroke width is MIN_BRUSH plus the seek bar's progress: progress 0 gives 10 and the
     * starting progress 20 gives 30.
     */
    private static final int MIN_BRUSH = 10;

    private ArtSplashContainerView splashView;
    private ArtCutEffectRes effectRes;
    private boolean forAdjustMask;
    private View addButton, eraseButton, undoButton, redoButton, resetButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.art_activity_manual_adjust_mask);
        effectRes = (ArtCutEffectRes) getIntent().getSerializableExtra("effect_res");
        // A missing flag means normal mode, which leads on to the editor.
        forAdjustMask = getIntent().getBooleanExtra("for_adjust_mask", false);
        final Bitmap source = ArtCutOutWrap.cartoon;
        // Returning here skips all view wiring, so splashView stays null, and onDestroy checks for
        // that.
        if (source == null || source.isRecycled()) {
            finish();
            return;
        }
        // May be null when the shared mask is absent or recycled; it is passed to setSrcBitmap
        // unchanged.
        final Bitmap mask = fitMask(ArtCutOutWrap.maskBit, source);
        splashView = (ArtSplashContainerView) findViewById(R.id.manual_splash);
        findViewById(R.id.manual_back).setOnClickListener(this);
        findViewById(R.id.manual_next).setOnClickListener(this);
        addButton = findViewById(R.id.manual_add);
        eraseButton = findViewById(R.id.manual_erase);
        undoButton = findViewById(R.id.manual_undo);
        redoButton = findViewById(R.id.manual_redo);
        resetButton = findViewById(R.id.manual_reset);
        for (View v : new View[]{addButton, eraseButton, undoButton, redoButton, resetButton}) {
            v.setOnClickListener(this);
        }
        // The view reports when undo, redo and reset become possible, and the matching buttons
        // follow. Position and finish events are ignored.
        splashView.setControlEnableListener(new ArtSplashView.SplashControlStateListener() {
            @Override
            public void onResetStateChanged(boolean isEnable) {
                resetButton.setEnabled(isEnable);
            }

            @Override
            public void onPositionStateChanged(boolean isEnable) {
            }

            @Override
            public void onUnDoStateChanged(boolean isEnable) {
                undoButton.setEnabled(isEnable);
            }

            @Override
            public void onReDoStateChanged(boolean isEnable) {
                redoButton.setEnabled(isEnable);
            }

            @Override
            public void onProcessFinish() {
            }
        });
        SeekBar brush = (SeekBar) findViewById(R.id.manual_brush_size);
        brush.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                splashView.setStrokeWidth(MIN_BRUSH + progress);
                splashView.showPaintBrushCircle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                splashView.hidePaintBrushCircle();
            }
        });
        brush.setProgress(20);
        // The width is set directly as well, so the brush starts at 30 whether or not setProgress
        // fired the listener.
        splashView.setStrokeWidth(MIN_BRUSH + 20);
        // Add mode matches the add button shown as selected just below.
        splashView.setAddMode(true);
        addButton.setSelected(true);
        // The view's height is known only after layout; the source is fitted into it then.
        splashView.post(new Runnable() {
            @Override
            public void run() {
                // A view laid out with zero height falls back to the photo's own height.
                int height = splashView.getHeight() > 0 ? splashView.getHeight() : source.getHeight();
                splashView.setSrcBitmap(source, mask, height);
                // Only in for_adjust_mask mode are the strokes kept by saveTmpData on an earlier
                // Next replayed over the fresh mask.
                if (forAdjustMask) {
                    splashView.restoreData();
                }
            }
        });
    }

    /**
     * The brush edits a mask the size of the photo; a mask of another size is stretched to it.
     */
    private static Bitmap fitMask(Bitmap mask, Bitmap source) {
        if (mask == null || mask.isRecycled()) {
            return null;
        }
        if (mask.getWidth() == source.getWidth() && mask.getHeight() == source.getHeight()) {
            return mask;
        }
        // A scaled, filtered copy is made, for example a 256x256 mask for a 1080x1440 photo
        // becomes 1080x1440. The shared mask itself is left as it was.
        return Bitmap.createScaledBitmap(mask, source.getWidth(), source.getHeight(), true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.manual_back) {
            onBackPressed();
        } else if (id == R.id.manual_next) {
            next();
        } else if (id == R.id.manual_add || id == R.id.manual_erase) {
            // One branch serves both toggles, so exactly one of add and erase ends up selected.
            boolean add = id == R.id.manual_add;
            splashView.setAddMode(add);
            addButton.setSelected(add);
            eraseButton.setSelected(!add);
        } else if (id == R.id.manual_undo) {
            splashView.undoPaint();
        } else if (id == R.id.manual_redo) {
            splashView.redoPaint();
        } else if (id == R.id.manual_reset) {
            splashView.resetColorSplash();
        }
    }

    private void next() {
        Bitmap cutout = splashView.getForeResultBitmap();
        Rect rect = ArtCutPasteUtils.getMaskRect(splashView.getResultBitmap());
        // With no cut-out or an empty box, only a toast is shown: the shared cut-out and the saved
        // strokes keep their old values.
        if (cutout == null || rect == null || rect.isEmpty()) {
            Toast.makeText(this, R.string.cutout_no_person, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before the next screen starts or the caller resumes, since both read the shared
        // field rather than an extra.
        ArtCutOutWrap.cutout = cutout;
        // Keeps the strokes so that restoreData can replay them when this screen is opened again
        // in for_adjust_mask mode.
        splashView.saveTmpData();
        if (forAdjustMask) {
            setResult(RESULT_OK);
        } else {
            Intent intent = new Intent(this, ArtPasteActivity.class);
            intent.putExtra("effect_res", effectRes);
            intent.putExtra("person_rect", new ArtCutoutPicRect(rect));
            startActivity(intent);
        }
        // Finishes in both modes, so Back from the opened editor does not return here.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (splashView != null) {
            // The null check covers an onCreate that returned early.
            splashView.release(false);
        }
    }
}
