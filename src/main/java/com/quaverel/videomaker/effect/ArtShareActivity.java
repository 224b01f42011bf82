/*
 * Runs the screen shown after an edit is saved, in either picture mode or video mode, chosen by
 * the "key_share_video" extra. Picture mode decodes the image from a file path or content Uri and
 * shows it straight away. Video mode either takes a video that is already saved or starts an
 * asynchronous MP4 export from the effect path. The export's listener drives the progress view
 * and, on success, swaps in a thumbnail preview and sets mIsVideoSaveDone. That flag decides
 * whether back and home ask for confirmation, and the share buttons only get listeners once the
 * media is ready.
 */
package com.quaverel.videomaker.effect;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miribex.face.rate.LibRate2RateController;
import com.miribex.face.rate.controller.RateParamBean;
import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norratec.sggl.core.SGEffectToMp4;
import com.norratec.sggl.core.SGWorkListener;
import com.quaverel.videomaker.NewMainActivity;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.levelpart.int_ad.IntAdConfig;
import com.quaverel.videomaker.powers.AdConfig;
import com.quaverel.videomaker.powers.utils.ToastUtils;
import com.quaverel.videomaker.powers.view.PowerDialogContoraller;
import com.quaverel.videomaker.powers.view.SaveProgressView;
import com.quaverel.videomaker.share.ShareToApp;
import com.quaverel.videomaker.utils.ArtEventUtils;
import com.quaverel.videomaker.utils.FlurryEventUtils;
import com.quaverel.videomaker.utils.PathAndUriTransform;

import java.io.File;
import java.io.InputStream;

import org.cyvirix.instafilter.filter.cpu.normal.FastBlurFilter;
import org.cyvirix.sysutillib.otherapp.OtherApp;
import org.cyvirix.sysutillib.packages.OtherAppPackages;
import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;

/**
 * One activity-level OnClickListener serves every button, the thumbnail and the touch mask, and
 * onClick branches on the view id.
 */
public class ArtShareActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key for the output file of a fresh export; it is used only when
     * "keyShareVideoPath" is absent.
     */
    public static final String OUT_PUT_FILE = "out_path";
    /**
     * Intent extra key for the effect description that the exporter turns into the MP4.
     */
    public static final String IN_EFFECT_NEW_JSON_PATH = "effect_path";
    /**
     * Result code passed to setResult before finishing on back, on export failure and on an
     * unreadable picture.
     */
    private static final int SHARE_RESULT = 1;
    /**
     * Stays null until starSaveToMp4 runs, so it is non-null only in video mode when this screen
     * performed the export itself.
     */
    public SGEffectToMp4 mp4Exporter;
    public String effectPath;
    public SaveProgressView saveProgressView;
    public FrameLayout nativeAdContainer;
    /**
     * Created with the activity, so it posts to the main thread; it delays the post-export UI
     * steps.
     */
    public Handler uiHandler = new Handler();
    public TextView progressText;
    private ImageView mBigBmpPreview;
    private View mTouchMaskView;
    private ImageView mShareBmpPreview;
    /**
     * The preview image: the decoded picture in picture mode, or a frame grabbed from the saved
     * video in video mode.
     */
    private Bitmap mShareBmp;
    /**
     * Video file used for export, preview, playback and sharing: the already-saved path if one was
     * passed, otherwise the OUT_PUT_FILE extra.
     */
    private String mVideoSavePath;
    /**
     * Picture mode holds either this path or mShareBmpUri; the path wins when both extras are
     * present.
     */
    private String mShareBmpPath;
    private Uri mShareBmpUri;
    /**
     * Non-null means the previous screen already wrote the video, so no export is started.
     */
    private String savedVideoPath;
    private boolean mIsShareVideo = false;
    /**
     * Becomes true when the export succeeds or a saved video is passed in; until then back and
     * home show a confirmation dialog.
     */
    private boolean mIsVideoSaveDone = false;

    private PowerDialogContoraller mPowerDialogContoraller = new PowerDialogContoraller();
    /**
     * Cached by computeScaleRatioAndPivot on the first zoom; a null mPivot means not computed yet.
     */
    private float mScaleRatio;
    private float[] mPivot;

    private TextView mSavedTxt;
    private TextView mTvSavePath;

    private ImageView pre_icon_showbig;
    private LibRate2RateController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.art_activity_share_2);
        Intent i = getIntent();
        controller = LibRate2RateController.getInstance(this);
        try {
            if (null != i) {
                // Defaults to picture mode when the extra is missing.
                mIsShareVideo = i.getBooleanExtra("key_share_video", false);
                Bundle bundle = i.getExtras();
                effectPath = bundle.getString(IN_EFFECT_NEW_JSON_PATH);
                // The cut-paste and cartoon screens hand over a video they already saved.
                savedVideoPath = bundle.getString("keyShareVideoPath");
                // For example, if keyShareVideoPath is "/a/v.mp4", that path is used and
                // OUT_PUT_FILE is ignored; without it the export writes to OUT_PUT_FILE.
                mVideoSavePath = savedVideoPath != null ? savedVideoPath : bundle.getString(OUT_PUT_FILE);
                if (mIsShareVideo) {
                    saveProgressView = (SaveProgressView) findViewById(R.id.save_gif);
                    // saveProgressView is assigned before this branch because the export listener
                    // and hideGifAndShowVideoPreview both use it.
                    if (savedVideoPath == null) showVideoSaveGifAndSave();
                } else {
                    // The decode happens before initView because initView calls doSaveDoneAction,
                    // which needs mShareBmp already set.
                    showPhotoPreview(i);
                    // If decoding produced nothing, the helper shows a toast and finishes, and the
                    // return skips all further setup.
                    if (isBitmapRecycled(mShareBmp)) {
                        return;
                    }
                }
            }
            // Must come before hideGifAndShowVideoPreview, which uses pre_icon_showbig,
            // mShareBmpPreview, mSavedTxt and mTvSavePath found here.
            initView();
            if (mIsShareVideo && savedVideoPath != null) {
                // Marks a passed-in video as done so back and home leave without the save dialog.
                mIsVideoSaveDone = true;
                hideGifAndShowVideoPreview();
            }
            initNativeAd();
            IntAdConfig.setupSaveCount();
            ArtEventUtils.fireBaseEvent("share_share");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops an export still in progress when the screen is destroyed.
        if (mp4Exporter != null) {
            mp4Exporter.cancle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onResume() {
        super.onResume();
        FlurryEventUtils.logActiveUser(this, "Main_Video_Cut", "ai_share");
    }

    @Override
    public void onBackPressed() {
        // While the enlarged picture is on screen, back only shrinks it; a second back leaves.
        if (mBigBmpPreview.getVisibility() == View.VISIBLE) {
            performZoomInAnim();
            return;
        }
        backImpl();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ArtEventUtils.fireBaseEvent("share_back");
                onBackPressed();
                break;
            case R.id.btn_back_home:
                ArtEventUtils.fireBaseEvent("share_home");
                homeImpl();
                break;
            case R.id.bmp_preview:
                // Video mode opens the player with the saved file; the tap does nothing if the
                // file is not on disk yet.
                if (mIsShareVideo) {
                    File file = new File(mVideoSavePath);
                    if (!file.exists()) {
                        return;
                    }
                    Intent intent = new Intent(ArtShareActivity.this, ArtPlayerActivity.class);
                    intent.putExtra("preview_path", file.getAbsolutePath());
                    startActivity(intent);
                } else {
                    // Picture mode enlarges the preview to fit the screen.
                    performZoomOutAnim();
                }
                break;
            case R.id.touch_event_mask_view:
                // The mask covers the screen only while the picture is enlarged, so a tap anywhere
                // shrinks it.
                performZoomInAnim();
                break;
            // This case and the three after it follow one pattern: a video goes through shareVideo
            // with a target package, and a picture goes through ShareToApp with the package, a
            // title and a hashtag text.
            case R.id.btn_share_instagram:
                if (mIsShareVideo) {
                    ArtEventUtils.fireBaseEvent("share_instagram_video");
                    shareVideo(OtherAppPackages.instagramPackage);
                } else {
                    ArtEventUtils.fireBaseEvent("share_instagram_image");
                    ShareToApp.shareImageFromUri(this, OtherAppPackages.instagramPackage, "shareig", "#PicsCut", shareBmpUri());
                }
                break;
            case R.id.btn_share_facebook:
                if (mIsShareVideo) {
                    ArtEventUtils.fireBaseEvent("share_facebook_video");
                    shareVideo(OtherAppPackages.facebookPackage);
                } else {
                    ArtEventUtils.fireBaseEvent("share_facebook_image");
                    ShareToApp.shareImageFromUri(this, OtherAppPackages.facebookPackage, "sharefb", "#PicsCut", shareBmpUri());
                }
                break;
            case R.id.btn_share_snapchat:
                if (mIsShareVideo) {
                    ArtEventUtils.fireBaseEvent("share_snapchat_video");
                    shareVideo("com.snapchat.android");
                } else {
                    ArtEventUtils.fireBaseEvent("share_snapchat_image");
                    ShareToApp.shareImageFromUri(this, "com.snapchat.android", "share to snapchat", "#PicsCut", shareBmpUri());
                }
                break;
            case R.id.btn_share_twitter:
                if (mIsShareVideo) {
                    ArtEventUtils.fireBaseEvent("share_twitter_video");
                    shareVideo(OtherAppPackages.twitterPackage);
                } else {
                    ArtEventUtils.fireBaseEvent("share_twitter_image");
                    ShareToApp.shareImageFromUri(this, OtherAppPackages.twitterPackage, "shareTwitter", "#PicsCut", shareBmpUri());
                }

                break;
            // No package is set here, so the system lets the user pick any app that accepts the
            // content.
            case R.id.btn_share_more:
                if (mIsShareVideo) {
                    ArtEventUtils.fireBaseEvent("share_more_video");
                    if (mVideoSavePath == null) return;
                    File tempFile = new File(mVideoSavePath);
                    if (!tempFile.exists()) return;
                    Intent shareIntent2 = new Intent();
                    shareIntent2.setAction(Intent.ACTION_SEND);
                    // The file path is turned into a Uri by PathAndUriTransform before being put
                    // in EXTRA_STREAM.
                    shareIntent2.putExtra(Intent.EXTRA_STREAM, PathAndUriTransform.toUri(this, tempFile.getAbsolutePath()));
                    shareIntent2.setType("video/mp4");
                    shareIntent2.putExtra(Intent.EXTRA_TITLE, "sharevideo");
                    startActivity(shareIntent2);
                } else {
                    ArtEventUtils.fireBaseEvent("share_more_image");
                    ShareToApp.shareImageFromUri(this, null, "share", "", shareBmpUri());
                }
                break;
            // initView hides this button in picture mode, so this case always shares the video.
            case R.id.btn_share_tiktok:
                ArtEventUtils.fireBaseEvent("share_tiktok_video");
                shareVideo("com.zhiliaoapp.musically");
                break;
            default:
                break;
        }
    }

    /**
     * These static helpers let the anonymous listener classes below call private members; each one
     * only forwards to the matching instance member.
     */
    public static void scanSavedFile(ArtShareActivity artShareActivity, String videoSavePath) {
        artShareActivity.scanFileSys(videoSavePath);
    }

    public static void goHome(ArtShareActivity artShareActivity) {
        artShareActivity.startHomeAct();
    }

    public static void handleSaveFailure(ArtShareActivity artShareActivity) {
        artShareActivity.saveToMp4Fail();
    }

    public static String getVideoSavePath(ArtShareActivity artShareActivity) {
        return artShareActivity.mVideoSavePath;
    }

    public static void hideGifPreview(ArtShareActivity artShareActivity) {
        artShareActivity.hideGifAndShowVideoPreview();
    }

    public static LibRate2RateController getController(ArtShareActivity artShareActivity) {
        return artShareActivity.controller;
    }

    public static RateParamBean getRateParam(ArtShareActivity artShareActivity) {
        return artShareActivity.getRateParamBean();
    }

    /**
     * Stores the flag and returns the same value that was passed in.
     */
    public static boolean setVideoSaveDone(ArtShareActivity artShareActivity, boolean mIsVideoSaveDone) {
        artShareActivity.mIsVideoSaveDone = mIsVideoSaveDone;
        return mIsVideoSaveDone;
    }

    public static void cancelSave(ArtShareActivity artShareActivity) {
        artShareActivity.cancelSaveVideo();
    }

    /**
     * Reads every rating-dialog setting from Firebase Remote Config at call time, so the values
     * are whatever the config currently holds.
     */
    private RateParamBean getRateParamBean() {
        RateParamBean bean = new RateParamBean();
        bean.setV2rate_rate(FirebaseRemoteConfig.getInstance().getLong("v2rate_rate"));
        bean.setV2ask_switch(FirebaseRemoteConfig.getInstance().getString("v2ask_switch"));
        bean.setV2rate_user(FirebaseRemoteConfig.getInstance().getLong("v2rate_user"));
        bean.setV2rate_max_times(FirebaseRemoteConfig.getInstance().getLong("v2rate_max_times"));
        bean.setV2rate_show_time(FirebaseRemoteConfig.getInstance().getString("v2rate_show_time"));
        bean.setV2rate_style_show(FirebaseRemoteConfig.getInstance().getString("v2rate_style_show"));
        bean.setV2rate_language(FirebaseRemoteConfig.getInstance().getString("v2rate_language"));
        return bean;
    }
    /**
     * Returns true when the bitmap is unusable, and in that case has already shown an error toast,
     * set SHARE_RESULT and called finish.
     */
    private boolean isBitmapRecycled(Bitmap bmp) {
        if (null == bmp || bmp.isRecycled()) {
            Toast.makeText(this, "Sorry,share error!", Toast.LENGTH_SHORT).show();
            setResult(SHARE_RESULT);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Shrinks the enlarged picture back: the mask is hidden and the big view set INVISIBLE before
     * a 300 ms scale from mScaleRatio down to 1.
     */
    private void performZoomInAnim() {
        mTouchMaskView.setVisibility(View.GONE);
        mBigBmpPreview.setVisibility(View.INVISIBLE);

        // Scale and pivot are computed lazily because they need the view's laid-out width and
        // on-screen position.
        if (mPivot == null) {
            computeScaleRatioAndPivot();
        }
        // The pivot is in pixels relative to the view, so the same point stays fixed in both zoom
        // directions.
        ScaleAnimation scaleAnim = new ScaleAnimation(mScaleRatio, 1.0f, mScaleRatio, 1.0f, mPivot[0], mPivot[1]);
        scaleAnim.setDuration(300);
        mBigBmpPreview.setAnimation(scaleAnim);
        scaleAnim.start();
    }


    /**
     * Enlarges the picture: the mask and big view are shown first, then scaled from 1 up to
     * mScaleRatio.
     */
    private void performZoomOutAnim() {
        mTouchMaskView.setVisibility(View.VISIBLE);
        mBigBmpPreview.setVisibility(View.VISIBLE);

        if (mPivot == null) {
            computeScaleRatioAndPivot();
        }
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, mScaleRatio, 1.0f, mScaleRatio, mPivot[0], mPivot[1]);
        scaleAnim.setDuration(300);
        // Keeps the final enlarged scale after the 300 ms animation ends; without it the view
        // would snap back to its layout size.
        scaleAnim.setFillAfter(true);
        mBigBmpPreview.setAnimation(scaleAnim);
        scaleAnim.start();
    }

    /**
     * Shows the progress view first so the user sees it before the first progress callback
     * arrives.
     */
    private void showVideoSaveGifAndSave() {
        saveProgressView.setVisibility(View.VISIBLE);
        starSaveToMp4();
    }

    private void cancelSaveVideo() {
        if (mp4Exporter != null) {
            mp4Exporter.cancle();
        }
    }

    /**
     * Runs once the video exists: it closes the progress view, shows the magnifier icon, takes a
     * frame of the saved file as the preview and wires the share buttons.
     */
    private void hideGifAndShowVideoPreview() {
        saveProgressView.close();
        pre_icon_showbig.setVisibility(View.VISIBLE);
        mShareBmp = getVideoThumbnail(mVideoSavePath);
        doSaveDoneAction(mShareBmpPreview, mSavedTxt);
    }

    /**
     * The share buttons get listeners only here, so in video mode they do nothing until the save
     * is done.
     */
    private void doSaveDoneAction(ImageView bmpPreview, TextView txtSaved) {
        setShareOthersListener();
        initPreviewFor(bmpPreview);
        txtSaved.setVisibility(View.VISIBLE);

    }


    /**
     * With no bitmap this returns before the preview and mask get click listeners, so the preview
     * cannot be tapped.
     */
    private void initPreviewFor(ImageView bmpPreview) {
        if (null == mShareBmp || mShareBmp.isRecycled()) {
            return;
        }
        mTouchMaskView.setOnClickListener(this);
        bmpPreview.setImageBitmap(mShareBmp);
        bmpPreview.setOnClickListener(this);
        if (mIsShareVideo) {
            mTvSavePath.setText("Save To:" + mVideoSavePath);
        } else {
            // In picture mode this shows the file path if one was given, otherwise the path part
            // of the content Uri.
            mTvSavePath.setText("Save To:" + (mShareBmpPath != null ? mShareBmpPath : mShareBmpUri.getPath()));
        }
    }

    /**
     * Starts an asynchronous export of effectPath into mVideoSavePath; results come back only
     * through the listener built here.
     */
    private void starSaveToMp4() {
        progressText = (TextView) findViewById(R.id.textView2);
        mp4Exporter = new SGEffectToMp4(ArtShareActivity.this);
        SGWorkListener listener = new SGWorkListener() {
            @Override
            public void progressUpdate(final int percent, String proc) {
                // Listener callbacks may arrive off the main thread, so each one posts its view
                // work with runOnUiThread.
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                saveProgressView.setProgressValue(percent);
                                progressText.setText("Mp4导出..." + percent + "%");
                            }
                        }
                );
            }

            @Override
            public void done(final Boolean success, String msg) {
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    // 保存视频后刷新相册
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideGifPreview(ArtShareActivity.this);
                                            scanSavedFile(ArtShareActivity.this, getVideoSavePath(ArtShareActivity.this));
                                            setVideoSaveDone(ArtShareActivity.this, true);
                                            // Skips the dialog when the activity is already
                                            // closing, for example after the user confirmed
                                            // leaving.
                                            if (getController(ArtShareActivity.this) != null && !ArtShareActivity.this.isFinishing()) {
                                                getController(ArtShareActivity.this).showRateDialog(getRateParam(ArtShareActivity.this), ArtShareActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.feedback_email));
                                            }
                                        }
                                    }, 700);
                                } else {
                                    // A failed export shows a toast and closes the screen with
                                    // SHARE_RESULT.
                                    handleSaveFailure(ArtShareActivity.this);
                                }
                            }
                        }
                );
            }

            @Override
            public void cancelled(String msg) {
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // A cancelled export only resets the progress bar to zero.
                                saveProgressView.setProgressValue(0);
                            }
                        }
                );
            }
        };

        try {
            // exportAsyn returns at once; only a synchronous throw lands in the catch, and it is
            // handled like a failed export.
            mp4Exporter.exportAsyn(effectPath, mVideoSavePath, listener);
        } catch (final Exception e) {
            e.printStackTrace();
            saveToMp4Fail();
        }
    }


    /**
     * Sizes the big preview to the picture's aspect ratio, then finds the scale and pivot that
     * center it on screen as large as fits.
     */
    private void computeScaleRatioAndPivot() {
        if (mShareBmp == null || mShareBmp.isRecycled()) {
            return;
        }
        // 将BigBmpPreview大小调整到适合显示原图
        int viewWidth = mBigBmpPreview.getWidth();
        // Example: a 600 px wide view with a 1000x1500 bitmap gets 1500/1000*600 = 900 px of
        // height.
        int adapterHeight = (int) (1.0f * mShareBmp.getHeight() / mShareBmp.getWidth() * viewWidth);

        ViewGroup.LayoutParams viewParams = mBigBmpPreview.getLayoutParams();
        viewParams.height = adapterHeight;
        mBigBmpPreview.setLayoutParams(viewParams);
        mBigBmpPreview.setImageBitmap(mShareBmp);

        // BigBmpPreview视图居中对齐时
        float screenW = ScreenInfoUtil.screenWidth(ArtShareActivity.this);
        float screenH = ScreenInfoUtil.screenHeight(ArtShareActivity.this);
        float previewW = mBigBmpPreview.getWidth();
        float previewH = adapterHeight;
        // Continuing the example on a 1080x1920 screen: min(1080/600, 1920/900) = min(1.8, 2.13) =
        // 1.8, so width is the limit.
        mScaleRatio = Math.min(screenW / previewW, screenH / previewH);
        float left = Math.round((screenW - mScaleRatio * previewW) * 0.5f);
        // That gives left = round((1080-1080)/2) = 0 and top = round((1920-1620)/2) = 150.
        float top = Math.round((screenH - mScaleRatio * previewH) * 0.5f);

        // 屏幕左上角(0, 0)点在mBigBmpPreview视图中的坐标
        int[] leftTop = new int[2];
        mBigBmpPreview.getLocationOnScreen(leftTop);
        // Target corner relative to the view; with the view at screen (240, 300) this gives scX =
        // -240 and scY = -150.
        float scX = left - leftTop[0];
        float scY = top - leftTop[1];

        // The view's own origin (0, 0) must land on (scX, scY) after scaling; the example gives a
        // pivot of (300, 187.5).
        mPivot = getScalePivot(new float[]{0, 0}, new float[]{scX, scY}, mScaleRatio);
    }

    /**
     * Solves after = pivot + scale * (before - pivot) for the pivot. Example: (-240 - 1.8*0)/(1 -
     * 1.8) = 300. At a scale of exactly 1 no pivot is needed, so it returns (0, 0) and avoids
     * dividing by zero.
     */
    private float[] getScalePivot(float[] beforeScale, float[] afterScale, float scale) {
        float[] pivot = new float[2];
        if (scale != 1) {
            pivot[0] = (afterScale[0] - scale * beforeScale[0]) / (1 - scale);
            pivot[1] = (afterScale[1] - scale * beforeScale[1]) / (1 - scale);
        }
        return pivot;
    }

    /**
     * Attaches this activity as the click listener to all six share buttons.
     */
    private void setShareOthersListener() {
        findViewById(R.id.btn_share_instagram).setOnClickListener(this);
        findViewById(R.id.btn_share_facebook).setOnClickListener(this);
        findViewById(R.id.btn_share_more).setOnClickListener(this);
        findViewById(R.id.btn_share_snapchat).setOnClickListener(this);
        findViewById(R.id.btn_share_twitter).setOnClickListener(this);
        findViewById(R.id.btn_share_tiktok).setOnClickListener(this);
    }

    /**
     * Fills the blurred background image from the preview bitmap. The blur works on a fixed
     * 300x300 copy, which ignores the picture's aspect ratio.
     */
    private void setBlurBg() {
        if (mShareBmp == null || mShareBmp.isRecycled()) {
            return;
        }
        Bitmap bmp = Bitmap.createScaledBitmap(mShareBmp, 300, 300, false);
        Bitmap blurBmp = FastBlurFilter.blur(bmp, 50, true);
        ImageView iv = (ImageView) findViewById(R.id.iv_blur_bg);
        iv.setImageBitmap(blurBmp);
    }

    private void showPhotoPreview(Intent intent) {
        // Any "keyShareBmp" value is parsed as a content Uri, but only when no file path is given.
        String tempShareBmpPath = intent.getStringExtra("keyShareBmp");

        mShareBmpPath = intent.getStringExtra("keyShareBmpPath");
        // The cut-paste and cartoon screens hand over the saved picture's Uri instead of a path.
        if (mShareBmpPath == null && tempShareBmpPath != null) mShareBmpUri = Uri.parse(tempShareBmpPath);
        // Decoding errors are only logged, which leaves mShareBmp null so onCreate shows the error
        // and finishes.
        if (null == mShareBmp || mShareBmp.isRecycled()) {
            try {
                if (mShareBmpUri == null) {
                    mShareBmp = BitmapFactory.decodeFile(mShareBmpPath);
                } else {
                    // try-with-resources closes the content stream even when decoding throws.
                    try (InputStream in = getContentResolver().openInputStream(mShareBmpUri)) {
                        mShareBmp = BitmapFactory.decodeStream(in);
                    }
                }
            } catch (Throwable E) {
                E.printStackTrace();
            }
        }
        // In picture mode the rating dialog is offered at once; in video mode it waits for a
        // successful export.
        if (controller != null) {
            controller.showRateDialog(getRateParamBean(), this, getResources().getString(R.string.app_name), getResources().getString(R.string.feedback_email));
        }
    }

    private Uri shareBmpUri() {
        // Prefers the Uri, because a picture passed only as a Uri has no file path.
        return mShareBmpUri != null ? mShareBmpUri : PathAndUriTransform.toUri(this, mShareBmpPath);
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_back_home).setOnClickListener(this);
        mSavedTxt = (TextView) findViewById(R.id.txt_saved);
        mBigBmpPreview = (ImageView) findViewById(R.id.iv_share_big_bmp_preview);
        mTouchMaskView = findViewById(R.id.touch_event_mask_view);
        pre_icon_showbig = ((ImageView) findViewById(R.id.pre_icon_showbig));
        mShareBmpPreview = (ImageView) findViewById(R.id.bmp_preview);
        mTvSavePath = (TextView) findViewById(R.id.txt_save_path);
        // In video mode the magnifier icon stays hidden until the save finishes, and only this
        // mode shows the extra share button.
        if (mIsShareVideo) {
            pre_icon_showbig.setVisibility(View.GONE);
            pre_icon_showbig.setImageResource(R.drawable.art_icon_share_glass1);
            findViewById(R.id.btn_share_tiktok).setVisibility(View.VISIBLE);
        } else {
            pre_icon_showbig.setImageResource(R.drawable.art_icon_share_glass);
            findViewById(R.id.btn_share_tiktok).setVisibility(View.GONE);
            // A picture is ready at once, so its preview and share buttons are wired immediately.
            doSaveDoneAction(mShareBmpPreview, mSavedTxt);
        }
    }

    private void saveToMp4Fail() {
        // The toast uses the application context because the activity is finishing on the next
        // line.
        ToastUtils.showCenterToast(getApplicationContext(), "Video saving failed, please try again");
        setResult(SHARE_RESULT);
        this.finish();
    }


    /**
     * CLEAR_TOP together with SINGLE_TOP brings an existing main screen to the front and removes
     * the activities above it. The zero transitions switch off the window animation.
     */
    private void startHomeAct() {
        try {
            Intent intent = new Intent(this, NewMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A video still being exported asks for confirmation through the dialog; every other case
     * finishes with SHARE_RESULT.
     */
    private void backImpl() {
        if (mp4Exporter == null) {
            setResult(SHARE_RESULT);
            finish();
        }
        if (mIsShareVideo) {
            if (!mIsVideoSaveDone) {
                backOrHomeDialogForVideo(false);

            } else {
                setResult(SHARE_RESULT);
                ArtShareActivity.this.finish();
            }
        } else {
            setResult(SHARE_RESULT);
            ArtShareActivity.this.finish();
        }
    }

    /**
     * Mirrors backImpl, except that a finished save or a picture goes to the main screen instead
     * of only closing.
     */
    private void homeImpl() {
        if (mp4Exporter == null) {
            finish();
        }
        if (mIsShareVideo) {
            if (!mIsVideoSaveDone) {
                backOrHomeDialogForVideo(true);
            } else {
                startHomeAct();
            }
        } else {
            startHomeAct();
        }
    }

    /**
     * 视频退出时提示
     */
    private void backOrHomeDialogForVideo(final boolean isHomeDialog) {
        if (mPowerDialogContoraller == null) {
            return;
        }
        // Shows nothing when this screen did not start an export or the save already finished.
        if (mp4Exporter == null || mIsVideoSaveDone) {
            return;
        }

        mPowerDialogContoraller.showSaveBackDialog(ArtShareActivity.this, new PowerDialogContoraller.OnDialogBtnClickListener() {
            @Override
            public void positivaBtnClick() {
                // Confirming home only navigates, while confirming back cancels the export and
                // then finishes with SHARE_RESULT.
                if (isHomeDialog) {
                    goHome(ArtShareActivity.this);
                } else {
                    cancelSave(ArtShareActivity.this);
                    setResult(SHARE_RESULT);
                    ArtShareActivity.this.finish();
                }
            }

            @Override
            public void negativeBtnCilck() {

            }

            @Override
            public void onKeyBack() {

            }
        });

    }

    /**
     * Adds the saved file to the media store so the system gallery can list it; any error is
     * ignored.
     */
    private void scanFileSys(String path) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
        } catch (Throwable E) {
        }
    }

    /**
     * Returns a frame of the video at the given path, or null when the file cannot be read. The
     * retriever is released in finally, whether or not reading succeeded.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // With no time argument, the retriever picks the frame itself.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Clears the ad container before showing, so repeated calls do not stack ads. Every listener
     * callback is empty, so ad events change nothing on this screen.
     */
    public void initNativeAd() {
        nativeAdContainer = (FrameLayout) findViewById(R.id.natvie_container);
        nativeAdContainer.removeAllViews();
        BoxNatvieAdManager.getInstance(this, AdConfig.getShareNativeFirebasePid()).showAd(this, nativeAdContainer, 5000L, R.layout.native_ad_style,
                new BoxNatvieAdManager.NativeAdMangerShowAdListener() {

                    @Override
                    public void onAdColse() {
                    }

                    @Override
                    public void reloadAd() {

                    }

                    @Override
                    public void showSucc() {
                    }

                    @Override
                    public void showFail(int adType) {
                    }

                    @Override
                    public void onAdClick() {

                    }
                });
    }

    /**
     * Fades the view in from fully transparent to opaque over 500 ms.
     */
    private void startAlphaAnim(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
            }
        });
        animator.start();
    }


    /**
     * Shares the saved video with one named app. It returns quietly if the package name is empty,
     * the path is null or the file is missing, and shows a toast if the app is not installed.
     */
    public void shareVideo(String pkgName) {
        if (pkgName == null || pkgName.length() <= 0) {
            return;
        }
        if (mVideoSavePath == null) return;
        File tempFile = new File(mVideoSavePath);
        if (!tempFile.exists()) return;
        if (!OtherApp.isInstalled(this, pkgName)) {
            Toast.makeText(this, getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG).show();
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, PathAndUriTransform.toUri(this, tempFile.getAbsolutePath()));
        shareIntent.setPackage(pkgName);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "sharevideo");
        PackageManager pm = getPackageManager();
        // The intent is started only if the target package has an activity that accepts a
        // video/mp4 send; otherwise nothing happens.
        ResolveInfo ri = pm.resolveActivity(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (null != ri) {
            startActivityForResult(shareIntent, 10001);
        }
    }


}
