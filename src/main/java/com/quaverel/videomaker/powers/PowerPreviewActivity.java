/*
 * Previews one effect before the user starts it. onCreate reads the effect from the intent, and
 * the picture at its image URL is shown while the content downloads or is already present.
 * LoadHelper holds the scene load until both the download flag and window focus are set. A
 * successful load starts looping playback and caches the model list and player manager, which the
 * Go button, the pause and resume calls and the touch toggle depend on. An effect with no template
 * JSON never loads a scene, and Go opens ArtCutOutPhotoSelector with it directly.
 */
package com.quaverel.videomaker.powers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valvito.canshowing.uilib.bean.MenuBean;
import com.norratec.sggl.core.SGGLView;
import com.norratec.sggl.core.SGModelList;
import com.norratec.sggl.core.SGPlayerManager;
import com.norratec.sggl.core.SGWorkListener;
import com.quaverel.videomaker.ArtCutResDownloadView;
import com.quaverel.videomaker.FileConfig;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.ArtCutOutPhotoSelector;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.powers.preprocess.ProcessCmdManager;
import com.quaverel.videomaker.powers.utils.ToastUtils;
import com.quaverel.videomaker.powers.view.PowerDialogContoraller;
import com.quaverel.videomaker.powers.view.VideoInfoBoxView;
import com.quaverel.videomaker.utils.FlurryEventUtils;
import com.quaverel.videomaker.utils.Translate;

import java.io.File;

import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;

public class PowerPreviewActivity extends AppCompatActivity {
    /**
     * Null when the intent carries neither extra; initData, setScaleTypeFor and the Go button then
     * return early, and back exits normally.
     */
    private ArtCutEffectRes mCutEffectRes;

    public ImageView playIcon;
    public SGGLView sggView;
    public ImageView previewGif;
    public TextView effectNameView;
    public ImageButton backButton;
    public ArtCutResDownloadView downloadView;
    public SGModelList modelList;
    public SGPlayerManager playerManager;
    public VideoInfoBoxView infoBoxView;
    public PowerDialogContoraller dialogController = new PowerDialogContoraller();
    /**
     * Cleared on the first focus gain, so only that focus event can trigger a load; later focus
     * changes are ignored.
     */
    public boolean isPendingFocus = true;
    private View mGoView;
    /**
     * Passed unchanged, with showDownloadProgress, to every startDownload call, including retries
     * from the fail dialog.
     */
    public int downloadTimeout = 5000;
    public boolean showDownloadProgress = true;
    private LoadHelper mLoadHelper = new LoadHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_preview);

        Intent intent = getIntent();
        // The "effect" extra is a MenuBean converted by Translate; otherwise "effect_res" is
        // expected to hold an ArtCutEffectRes already.
        if (intent.hasExtra("effect")) {
            MenuBean bean = (MenuBean) intent.getSerializableExtra("effect");
            mCutEffectRes = Translate.translateNewDataTo(bean);
        } else {
            mCutEffectRes = (ArtCutEffectRes) intent.getSerializableExtra("effect_res");
        }
        // initView must run first: initData writes to the views it looks up, and setScaleTypeFor
        // inside it needs previewGif and sggView assigned.
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sggView != null) {
            try {
                // Any exception from finish is only printed; the field is still nulled so load
                // callbacks that arrive later see null and skip their view work.
                sggView.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sggView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing before the first successful load, because playerManager is only set in
        // doLoadedAction.
        resumePlay();
        FlurryEventUtils.logActiveUser(this, "Main_Video_Cut", "preview");
    }

    @Override
    public void onStop() {
        super.onStop();
        pausePlay();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Whichever of focus and download comes last starts the load; here focus supplies its half
        // of the LoadHelper condition.
        if (hasFocus && isPendingFocus) {
            isPendingFocus = false;
            mLoadHelper.setIsFocused(true);
            mLoadHelper.doLoadWithStatusContorl();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving before the content is on disk asks through the cancel dialog, whose actions both
        // finish the activity.
        if (mCutEffectRes != null && !mCutEffectRes.isContentExits(this)) {
            showDownloadCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void initData() {
        if (mCutEffectRes == null) {
            return;
        }
        effectNameView.setText(mCutEffectRes.getResName());
        infoBoxView.setArtCutEffectRes(mCutEffectRes);
        infoBoxView.initOrUpdateAllInfo(sggView);

        loadGifOrBitmapFor(mCutEffectRes);

        // Content already on disk counts as downloaded. The load still waits for window focus
        // unless focus came first. An effect without a template project has no scene to load and
        // keeps showing its picture.
        if (mCutEffectRes.isContentExits(this) && hasTemplateProject()) {
            hidePreviewGif();
            findViewById(R.id.view_loading_container).setVisibility(View.VISIBLE);
            mLoadHelper.setIsDownload(true);
            mLoadHelper.doLoadWithStatusContorl();
        } else if (!mCutEffectRes.isContentExits(this)) {
            findViewById(R.id.view_downloading_container).setVisibility(View.VISIBLE);
            loadGifOrBitmapFor(mCutEffectRes);
            downloadView.startDownload(mCutEffectRes, downloadTimeout, showDownloadProgress);
        }


        // Attached in every case; the listener itself ignores touches until an mp4 scene with a
        // player manager exists.
        sggView.setOnTouchListener(new OnSGGViewTouchClick());
    }

    private void initView() {
        downloadView = (ArtCutResDownloadView) findViewById(R.id.view_preview_downloading);
        downloadView.setDownLoadCallback(new DownloadHelper());

        effectNameView = (TextView) findViewById(R.id.preview_effect_name);

        backButton = (ImageButton) findViewById(R.id.preview_back);
        backButton.setOnClickListener(new BackClickHelper());

        mGoView = findViewById(R.id.preveiw_go_container);
        mGoView.setOnClickListener(new GoClickHelper());

        playIcon = (ImageView) findViewById(R.id.icon_paly_video);
        sggView = (SGGLView) findViewById(R.id.view_preview_sggl);
        previewGif = (ImageView) findViewById(R.id.preview_gif_container);

        infoBoxView = (VideoInfoBoxView) findViewById(R.id.preview_effect_info);
        //change sggl for preview use
        sggView.operationMode = SGGLView.OPERATION_BROWSE;

        setScaleTypeFor(mCutEffectRes);
    }

    private boolean hasTemplateProject() {
        // Existence of the JSON file at this path alone decides whether the effect has a scene;
        // its contents are not checked.
        return new File(FileConfig.getCutEffectResJsonPath(this, mCutEffectRes)).exists();
    }

    private void hidePreviewGif() {
        previewGif.setImageDrawable(null);
        previewGif.setVisibility(View.GONE);
    }

    private void setScaleTypeFor(ArtCutEffectRes cutEffectRes) {
        // A zero dimension would make the ratio meaningless, so the default scale types are kept.
        if (cutEffectRes == null || cutEffectRes.getImageHeight() == 0 || cutEffectRes.getImageWidth() == 0) {
            return;
        }
        // Example: 720x1280 gives 720/1284 ≈ 0.561, at or under 9/16 = 0.5625, so CENTER_CROP;
        // 1000x1000 gives 1000/1004 ≈ 0.996, so FIT_CENTER.
        float ratioForGif = (float) cutEffectRes.getImageWidth() / ((float) cutEffectRes.getImageHeight() + 4);
        if (ratioForGif <= (9f / 16f)) {
            previewGif.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only tall images also resize the GL view to match the image's proportions.
            setSacleRuleFor(sggView, cutEffectRes);
        } else {
            previewGif.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }


    }

    private void doLoadedAction() {
        if (sggView != null) {
            // force the preview  use the portfit
            sggView.portFitSmart();
            if (sggView != null && sggView.getPlayManager() != null) {
                sggView.getPlayManager().setCycle(true);
                sggView.getPlayManager().start();
            }
        }
        // The caches filled here are what resumePlay, pausePlay, the Go button and the touch
        // toggle read; until then they stay null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.view_loading_container).setVisibility(View.GONE);
                if (sggView != null) {
                    if (modelList == null) {
                        modelList = sggView.getModelList();
                    }
                    if (playerManager == null) {
                        playerManager = sggView.getPlayManager();
                    }
                }
            }
        });
    }

    /**
     * Sizes the GL view to fill the screen while keeping the image's ratio, so one side may
     * overflow. Example: screen 1080x2340 (ratio ≈ 0.4615) and image 720x1280 (0.5625): screen
     * ratio is smaller, so height = 2340 and width = (int)(2340 × 0.5625) = 1316.
     */
    private void setSacleRuleFor(SGGLView sggView, ArtCutEffectRes cutEffectRes) {
        if (cutEffectRes == null) {
            return;
        }
        float ratioForScreen = ((float) ScreenInfoUtil.screenWidth(this)) / ((float) ScreenInfoUtil.screenHeight(this));
        float ratioForGif = (float) cutEffectRes.getImageWidth() / (float) cutEffectRes.getImageHeight();
        ViewGroup.LayoutParams layoutParams = sggView.getLayoutParams();
        // A screen wider than the image fixes the width to the screen and derives height as width
        // divided by the image ratio.
        if (ratioForScreen > ratioForGif) {
            layoutParams.width = ScreenInfoUtil.screenWidth(this);
            layoutParams.height = (int) ((float) ScreenInfoUtil.screenWidth(this) / ratioForGif);
        } else {
            layoutParams.height = ScreenInfoUtil.screenHeight(this);
            layoutParams.width = (int) ((float) ScreenInfoUtil.screenHeight(this) * ratioForGif);
        }
        sggView.setLayoutParams(layoutParams);
    }

    private void loadGifOrBitmapFor(ArtCutEffectRes cutEffectRes) {
        if (cutEffectRes == null) {
            return;
        }
        // Only a URL ending in exactly ".gif" is loaded as an animation; any other URL is loaded
        // as a still bitmap.
        if (cutEffectRes.getImgUrl().endsWith(".gif")) {
            Glide.with(this).asGif().load(cutEffectRes.getImgUrl()).into(previewGif);
        } else {
            Glide.with(this).asBitmap().load(cutEffectRes.getImgUrl()).into(previewGif);
        }
    }

    private void showDownloadCancelDialog() {
        if (dialogController != null) {
            // Both outcomes of the cancel dialog close the activity.
            dialogController.showDownloadCancelDialog(this, new PowerDialogContoraller.OnNoFaceNextCilckListener() {
                @Override
                public void onKeyBack() {
                    finish();
                }

                @Override
                public void nextBtnCilck() {
                    finish();
                }
            });
        }
    }


    /**
     * Retries with the same resource and settings; reached from the fail dialog's positive button.
     */
    private void ReDoDownload() {
        if (downloadView != null && mCutEffectRes != null) {
            downloadView.startDownload(mCutEffectRes, downloadTimeout, showDownloadProgress);
        }
    }

    private void showDownloadFailDialog() {
        if (dialogController != null) {
            // The positive button retries the download; back and the negative button close the
            // activity.
            dialogController.showDownloadFailDialog(this, new PowerDialogContoraller.OnDialogBtnClickListener() {
                @Override
                public void onKeyBack() {
                    finish();
                }

                @Override
                public void positivaBtnClick() {
                    ReDoDownload();
                }

                @Override
                public void negativeBtnCilck() {
                    finish();
                }
            });
        }
    }

    private void resumePlay() {
        // playIcon is hidden while playing and shown while paused, mirroring the player state.
        if (playerManager != null) {
            playIcon.setVisibility(View.GONE);
            playerManager.resume();
        }
    }

    private void pausePlay() {
        if (playerManager != null) {
            playIcon.setVisibility(View.VISIBLE);
            playerManager.pause();
        }
    }

    /**
     * These static forwarders expose private members to the inner helper classes, each passing
     * straight through to the named member.
     */
    public static LoadHelper getLoadHelper(PowerPreviewActivity previewActivity) {
        return previewActivity.mLoadHelper;
    }

    public static void pausePlayFor(PowerPreviewActivity previewActivity) {
        previewActivity.pausePlay();
    }

    public static void resumePlayFor(PowerPreviewActivity previewActivity) {
        previewActivity.resumePlay();
    }

    public static void hidePreviewGifFor(PowerPreviewActivity previewActivity) {
        previewActivity.hidePreviewGif();

    }

    public static void doLoadedActionFor(PowerPreviewActivity previewActivity) {
        previewActivity.doLoadedAction();
    }

    public static ArtCutEffectRes getCutEffectResFor(PowerPreviewActivity previewActivity) {
        return previewActivity.mCutEffectRes;
    }

    public static void showDownloadFailDialogFor(PowerPreviewActivity previewActivity) {
        previewActivity.showDownloadFailDialog();
    }

    public static void reDoDownloadFor(PowerPreviewActivity previewActivity) {
        previewActivity.ReDoDownload();
    }


    public class BackClickHelper implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    public class GoClickHelper implements View.OnClickListener {
        /**
         * Set once a launch begins so repeated taps cannot start the selector twice.
         */
        public boolean hasStarted = false;

        @Override
        public void onClick(View v) {
            if (getCutEffectResFor(PowerPreviewActivity.this) == null) {
                return;
            }
            // Checked before the template test, so nothing proceeds until the download has
            // finished.
            if (!getCutEffectResFor(PowerPreviewActivity.this).isContentExits(PowerPreviewActivity.this)) {
                ToastUtils.showCenterToast(getApplicationContext(), "Wait a minute, the video is downloading");
                return;
            }
            // An effect without a template project (the cut-paste and cartoon kinds) has no scene to
            // load: the picker takes it, with no model steps, on to its editor.
            if (!hasTemplateProject()) {
                // The selector receives only the effect extra here, without model_num or is_mp4,
                // and a model list built from null is stored for it.
                ProcessCmdManager.getInstance().setEffectProcessList(new SGModelList(null));
                startActivity(new Intent(PowerPreviewActivity.this, ArtCutOutPhotoSelector.class).putExtra("effect_res", getCutEffectResFor(PowerPreviewActivity.this)));
                finish();
                return;
            }
            // Until the scene has loaded successfully, taps are silently ignored.
            if (!getLoadHelper(PowerPreviewActivity.this).getIsLoadSuccess()) {
                return;
            }
            // modelList is filled on the UI thread after load success, so a tap in between gets
            // this error toast.
            if (modelList == null) {
                ToastUtils.showCenterToast(getApplicationContext(), "error, please try again later");
                return;
            }
            if (hasStarted) {
                return;
            }
            hasStarted = true;
            ProcessCmdManager cmdManager = ProcessCmdManager.getInstance();
            // The model count and the scene's mp4 export flag travel as extras so the selector
            // need not query the scene.
            int modelNum = modelList.getModelNum();
            cmdManager.setEffectProcessList(modelList);
            boolean isMp4 = false;
            if (sggView != null) {
                isMp4 = sggView.exportTypeIsMp4();
            }
            // uploading flurry event
            FlurryEventUtils.sendFlurryEvent(getCutEffectResFor(PowerPreviewActivity.this).getGname() + "_click", "start_click", getCutEffectResFor(PowerPreviewActivity.this).getResName());
            Intent intent = new Intent(PowerPreviewActivity.this, ArtCutOutPhotoSelector.class);
            intent.putExtra("effect_res", getCutEffectResFor(PowerPreviewActivity.this));
            intent.putExtra("model_num", modelNum);
            intent.putExtra("is_mp4", isMp4);
            startActivity(intent);
            finish();
        }
    }

    public class DownloadHelper implements ArtCutResDownloadView.DownloadCallback {
        @Override
        public void progress(int currentSize, int maxSize) {
        }

        @Override
        public void downloadSuc(ArtCutEffectRes res) {
            // An effect without a template project keeps showing its picture: no scene to load.
            if (!hasTemplateProject()) {
                return;
            }
            // The download flag is set before the load attempt; if focus has not arrived yet,
            // onWindowFocusChanged starts the load later.
            getLoadHelper(PowerPreviewActivity.this).setIsDownload(true);
            getLoadHelper(PowerPreviewActivity.this).doLoadWithStatusContorl();
            findViewById(R.id.view_loading_container).setVisibility(View.VISIBLE);
        }

        @Override
        public void downloadError() {
            // Failure is handled only through the dialog, which retries or closes.
            showDownloadFailDialogFor(PowerPreviewActivity.this);
        }
    }

    public class OnSGGViewTouchClick implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Toggles only on the initial press; returning false leaves the event unconsumed for
            // the view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                managerPlayOrPause();
            }
            return false;
        }

        private void managerPlayOrPause() {
            // Non-mp4 scenes never toggle playback on touch.
            if (sggView == null || !sggView.exportTypeIsMp4()) {
                return;
            }
            if (playerManager == null) {
                return;
            }
            int playState = playerManager.getPlayState();
            // States 0 and 2 resume, 1 pauses, and any other value is ignored.
            switch (playState) {
                case 0:
                    resumePlayFor(PowerPreviewActivity.this);
                    break;
                case 1:
                    pausePlayFor(PowerPreviewActivity.this);
                    break;
                case 2:
                    resumePlayFor(PowerPreviewActivity.this);
                    break;
            }
        }
    }

    // Loads the scene only once the content is downloaded and the window has focus.
    public class LoadHelper {
        /**
         * Plain flags with no locking; isLoadSuccess is written from the load callback and read by
         * the Go button.
         */
        public boolean isDownloaded;
        public boolean isFocused;
        public boolean isLoadSuccess;

        public void setIsFocused(boolean isFocused) {
            this.isFocused = isFocused;
        }

        public void setIsDownload(boolean isDownloaded) {
            this.isDownloaded = isDownloaded;
        }

        public boolean getIsFocused() {
            return isFocused;
        }

        public boolean getIsDownload() {
            return isDownloaded;
        }

        public void doLoadWithStatusContorl() {
            // Requires both flags, so it is safe to call from each trigger; the first caller
            // finding both true does the load.
            if (isDownloaded && isFocused) {
                hidePreviewGifFor(PowerPreviewActivity.this);
                doLoadGGLView();
            }
        }

        private void setIsLoadSuccess(boolean isLoadSuccess) {
            this.isLoadSuccess = isLoadSuccess;
        }

        public boolean getIsLoadSuccess() {
            return isLoadSuccess;
        }

        public void doLoadGGLView() {
            // The same path hasTemplateProject checks for existence.
            String jsonPath = FileConfig.getCutEffectResJsonPath(PowerPreviewActivity.this, getCutEffectResFor(PowerPreviewActivity.this));
            // Exceptions thrown here are only logged. isLoadSuccess then stays false, so the Go
            // button keeps doing nothing.
            try {
                sggView.setClearColor(PowerPreviewActivity.this.getResources().getColor(R.color.mainColor));
                // The result may arrive off the UI thread, so each branch posts its view work
                // through runOnUiThread.
                sggView.loadAsyn(jsonPath, new SGWorkListener() {
                    @Override
                    public void done(Boolean aBoolean, String s) {
                        if (aBoolean) {
                            // Set before the UI work, so Go can pass this gate while modelList is
                            // still null.
                            setIsLoadSuccess(true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // sggView is null here only after onDestroy has run.
                                    if (sggView == null) {
                                        Toast.makeText(PowerPreviewActivity.this, "Load Error!Please Try Again!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        doLoadedActionFor(PowerPreviewActivity.this);
                                        infoBoxView.initOrUpdateAllInfo(sggView);
                                    }
                                }
                            });
                        } else {
                            // On failure the loading overlay is hidden and isLoadSuccess stays
                            // false, so Go keeps ignoring taps.
                            Log.w("PowerPreviewActivity", "Scene load failed: " + s);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (sggView != null) {
                                        findViewById(R.id.view_loading_container).setVisibility(View.GONE);
                                        Toast.makeText(PowerPreviewActivity.this, "Load Error!Please Try Again!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
