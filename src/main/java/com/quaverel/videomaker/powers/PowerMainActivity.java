/*
 * Plays a template effect filled with the user's pictures in an SGGLView, then saves the result
 * and opens the share screen. The effect, the picture paths and the mp4 flag come from the
 * launching intent, and the source bitmap comes from ArtCutOutWrap.cartoon; a missing or recycled
 * bitmap closes the screen. Loading waits for the first window focus: loadSGGView loads the
 * template JSON, then doLoadedAction puts picture i into model slot i and starts looped playback
 * after each successful swap. Saving writes a PNG frame, or a JSON project for mp4 exports, and
 * names it from the current time. After a JSON save, effectPath holds the saved file; the next
 * focus gain reloads it and plays it from the start.
 */
package com.quaverel.videomaker.powers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.text.TextHelpers;

import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.norratec.sggl.core.SGGLView;
import com.norratec.sggl.core.SGModelList;
import com.norratec.sggl.core.SGWorkListener;
import com.quaverel.videomaker.FileConfig;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.ArtCutOutWrap;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.effect.ArtShareActivity;
import com.quaverel.videomaker.powers.view.PowerDialogContoraller;
import com.quaverel.videomaker.rate.ArtRateAgent;
import com.quaverel.videomaker.utils.FlurryEventUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class PowerMainActivity extends AppCompatActivity {

    private ArtCutEffectRes mCutEffectRes;
    private boolean mIsMp4;

    public List<String> userPics;
    /**
     * Set by saveCurrentJson to the saved JSON path and passed to the share screen. It is cleared
     * again on the next focus gain, after being reloaded into the view.
     */
    public String effectPath;
    /**
     * Stays null until the first successful template load. doLoadedAction checks it, so the
     * picture swap runs only once.
     */
    public SGModelList modelList;
    /**
     * True until the first window focus starts the template load. It is cleared before loading, so
     * the load runs once.
     */
    public boolean needsLoad = true;
    public SGGLView glView;
    public ImageView playIcon;
    public View loadingView;
    public Bitmap playBitmap;
    public Bitmap pauseBitmap;
    public View okContainer;
    public View backContainer;

    private Bitmap mSrcBitmap;

    private PowerDialogContoraller mPowerDialogContoraller = new PowerDialogContoraller();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_main);

        Intent intent = getIntent();
        mCutEffectRes = (ArtCutEffectRes) intent.getSerializableExtra("effect_res");
        // Order matters: the picture at index i fills model slot i.
        userPics = intent.getStringArrayListExtra("user_pics");
        mIsMp4 = intent.getBooleanExtra("is_mp4", false);

        //根据数据去加载资源和模版文件
        glView = findViewById(R.id.view_sggl);

        playIcon = (ImageView) findViewById(R.id.icon_main_paly);
        playIcon.setOnClickListener(new PlayVideoBtnClick());
        loadingView = findViewById(R.id.img_loading_or_save_progress);
        loadingView.setVisibility(View.VISIBLE);

        // The source bitmap is read from a static field on ArtCutOutWrap. If it is null or
        // recycled, isBitmapRecycled shows a toast and finishes the activity, and onCreate returns
        // before the save, back and data setup run.
        mSrcBitmap = ArtCutOutWrap.cartoon;
        if (isBitmapRecycled(mSrcBitmap)) return;
        ImageView imageView = findViewById(R.id.bitmap);
        imageView.setImageBitmap(mSrcBitmap);
        // INVISIBLE keeps the image in the layout but does not draw it.
        imageView.setVisibility(View.INVISIBLE);

        okContainer = findViewById(R.id.pm_top_ok_container);
        okContainer.setOnClickListener(new SaveClickHelper());

        backContainer = findViewById(R.id.pm_top_back_container);
        backContainer.setOnClickListener(new BackClickHelper());

        // These decoded bitmaps are only checked for usability in pausePlay and resumePlay. The
        // icon itself is set from resources.
        playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.power_icon_play_main);
        pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.power_icon_pause_main);

        initData();

        if (mCutEffectRes != null) {
            FlurryEventUtils.sendFlurryEvent(mCutEffectRes.getGname() + "_edit", "edit_show", mCutEffectRes.getResName());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (glView != null) {
            try {
                // Failures in finish are only logged, so teardown continues. glView is then
                // nulled, so later play, pause and tap handlers return early.
                glView.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            glView = null;
        }
    }

    @Override
    public void onBackPressed() {
        backImp();
    }

    /**
     * The screen closes only on the dialog's positive button. The negative button and a key back
     * leave it open.
     */
    private void backImp(){
        if (mPowerDialogContoraller != null) {
            mPowerDialogContoraller.showMainBackDialog(this, new PowerDialogContoraller.OnDialogBtnClickListener() {
                @Override
                public void positivaBtnClick() {
                    finish();
                }

                @Override
                public void negativeBtnCilck() {

                }

                @Override
                public void onKeyBack() {

                }
            });
        }
    }

    private void doLoadedAction() {
        // The null check makes the swap run once per activity. If userPics is null, modelList is
        // still kept, so the swap is not retried.
        if (modelList == null) {
            modelList = glView.getModelList();
            // One listener serves every slot. Each successful swap turns on looping and starts
            // playback again.
            SGWorkListener listener = new SGWorkListener() {
                @Override
                public void done(Boolean ok, String message) {
                    super.done(ok, message);
                    if (ok) {
                        glView.getPlayManager().setCycle(true);
                        glView.getPlayManager().start();
                    }
                }
            };
            if (userPics == null) return;
            for (int i = 0; i < userPics.size(); i++) {
                String img = userPics.get(i);
                // Example: two pictures are sent asynchronously to slots 0 and 1, in list order.
                modelList.changeModelAsyn(i, img, listener);
            }
        }
    }

    public class PlayVideoBtnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (glView == null)
                return;

            if (glView.getPlayManager() == null)
                return;

            // 0: none, 1: playing, 2: paused
            switch (glView.getPlayManager().getPlayState()) {
                case 0:
                    resumePlay();
                    break;
                // A tap pauses while playing and resumes in any other state.
                case 1:
                    pausePlay();
                    break;
                case 2:
                    resumePlay();
                    break;
            }
        }
    }

    private void initData() {
        if (glView == null)
            return;

        // The play button is shown only for mp4 effects.
        if (mIsMp4) {
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true after finishing the activity, so the caller must stop its setup.
     */
    private boolean isBitmapRecycled(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            Toast.makeText(this, "Sorry, image error, please try again!", Toast.LENGTH_SHORT).show();
            this.finish();
            return true;
        }
        return false;
    }

    private void loadSGGView() {
        // Path of this effect's template JSON, supplied by FileConfig.
        String path = FileConfig.getCutEffectResJsonPath(this, mCutEffectRes);
        try {
            glView.setClearColor(this.getResources().getColor(R.color.mainColor, getTheme()));
            SGWorkListener listener = new SGWorkListener() {
                @Override
                public void done(Boolean ok, String message) {
                    // On failure the loading view stays visible and no pictures are swapped.
                    if (ok) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                            }
                        });
                        glView.portFitSmart();
                        runLoadedAction(PowerMainActivity.this);
                    }
                }
            };
            glView.loadAsyn(path, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void runLoadedAction(PowerMainActivity mainActivity){
        mainActivity.doLoadedAction();
    }

    private static ArtCutEffectRes getCutEffectRes(PowerMainActivity mainActivity){
        return mainActivity.mCutEffectRes;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early without any change when glView is gone or has no play manager.
        resumePlay();
        BoxNatvieAdManager.getInstance(this, AdConfig.getShareNativeFirebasePid()).loadAd(this, null);
        FlurryEventUtils.logActiveUser(this,"Main_Video_Cut","ai_main_result");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses while the screen is not visible; onResume starts playback again.
        pausePlay();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && needsLoad) {
            needsLoad = false;
            loadSGGView();
        }

        // Runs when focus returns while effectPath is still set, which happens after a JSON save.
        // The saved file is loaded, and clearing effectPath afterwards makes this happen only once
        // per save.
        if (hasFocus && effectPath != null && glView != null) {
            loadingView.setVisibility(View.VISIBLE);
            SGWorkListener listener = new SGWorkListener() {
                @Override
                public void done(Boolean ok, String message) {
                    if (ok) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            };
            glView.loadAsyn(effectPath, listener);
            // Seek and resume are issued right after the asynchronous load starts, not in its
            // callback.
            glView.getPlayManager().seekTo(0L);
            glView.getPlayManager().resume();
            effectPath = null;
        }
    }

    private void pausePlay() {
        if (glView == null)
            return;
        if (glView.getPlayManager() != null) {
            // While paused, the button shows the play icon.
            if (pauseBitmap == null || pauseBitmap.isRecycled())
                return;
            playIcon.setImageResource(R.drawable.power_icon_play_main);
            glView.getPlayManager().pause();
        }
    }

    private void resumePlay() {
        if (glView == null)
            return;
        if (glView.getPlayManager() != null) {
            if (playBitmap == null || playBitmap.isRecycled())
                return;
            // While playing, the button shows the pause icon.
            playIcon.setImageResource(R.drawable.power_icon_pause_main);
            glView.getPlayManager().resume();
        }
    }

    private void setupShareRateDialogInit() {
        ArtRateAgent.setInShareCount(this);
        ArtRateAgent.showRate = ArtRateAgent.isShowRate(this);
    }

    /**
     * mSaveFileDetialName holds the base name chosen in doShareAction. The save callbacks and
     * goToShareActivity add the directory and the extension to it.
     */
    public class SaveClickHelper implements View.OnClickListener {
        private final String videoExtension = ".mp4";
        private final String imageExtension = ".png";

        private String mSaveFileDetialName;

        @Override
        public void onClick(View v) {
            // Clicks are disabled for 100 ms so that a double tap starts only one save.
            okContainer.setClickable(false);
            okContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    okContainer.setClickable(true);
                }
            }, 100);

            if (getCutEffectRes(PowerMainActivity.this) != null)
                FlurryEventUtils.sendFlurryEvent(getCutEffectRes(PowerMainActivity.this).getGname()
                        + "_edit", "save_click", getCutEffectRes(PowerMainActivity.this).getResName());
            doShareAction();
        }

        private void doShareAction() {
            try {
                mSaveFileDetialName = getSaveFileDetialName();
                // The export type decides the output: mp4 effects save a JSON project and share as
                // video, and all others save a PNG frame and share an image.
                if (glView.exportTypeIsMp4()) {
                    saveCurrentJson(glView);
                } else {
                    saveImage(glView);
                }
            } catch (Exception e) {
                // Failures are only logged; the user sees no message here.
                e.printStackTrace();
            }
        }

        private void goToShareActivity(boolean isVideo) {
            Intent intent = new Intent(PowerMainActivity.this, ArtShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("effect_path", effectPath);
            bundle.putBoolean("key_share_video", isVideo);
            // The video path goes in the bundle as "out_path" and the image path directly on the
            // intent as "keyShareBmpPath". Both end up in the same extras. Example: name N gives
            // saveDir + "N.mp4" or saveDir + "N.png".
            if (isVideo) {
                bundle.putString("out_path", getSaveDir() + mSaveFileDetialName + videoExtension);
            } else {
                intent.putExtra("keyShareBmpPath", getSaveDir() + mSaveFileDetialName + imageExtension);
            }
            intent.putExtras(bundle);
            // Counts the share for the rate prompt, as the editors do before their share screen.
            setupShareRateDialogInit();
            startActivity(intent);
        }

        private void saveImage(SGGLView glView) {
            // Same view as the loading indicator, reused as save progress. The callback hides it
            // whether the save succeeds or fails.
            final FrameLayout progressFrame = findViewById(R.id.img_loading_or_save_progress);
            progressFrame.setVisibility(View.VISIBLE);
            SGWorkListener listener = new SGWorkListener() {
                @Override
                public void done(final Boolean ok, String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                goToShareActivity(false);
                                // Registers the PNG with the media scanner so it appears to
                                // gallery apps.
                                scanFileSys(getSaveDir() + mSaveFileDetialName + imageExtension);
                            } else {
                                Toast.makeText(PowerMainActivity.this, "save failed, please try again", Toast.LENGTH_SHORT).show();
                            }
                            progressFrame.setVisibility(View.GONE);
                        }
                    });
                }

            };
            // The output path is saveDir + name + ".png", the same string that goToShareActivity
            // and scanFileSys rebuild. The quality value does not matter for PNG, which is
            // lossless.
            glView.saveFrameAsyn(TextHelpers.buildTwoStrings(new StringBuilder().append(getSaveDir()), mSaveFileDetialName, imageExtension), Bitmap.CompressFormat.PNG, 100, listener);
        }

        public void saveCurrentJson(final SGGLView glView) {
            SGWorkListener listener = new SGWorkListener() {

                @Override
                public void done(final Boolean ok, String message) {
                    // Called on the view's worker thread; the toast and the share screen need the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                PowerMainActivity.this.glView.finish();
                                goToShareActivity(true);
                            } else {
                                Toast.makeText(PowerMainActivity.this, "save fail, please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void progressUpdate(int progress, String message) {
                    super.progressUpdate(progress, message);
                }

                @Override
                public void cancelled(String message) {
                    super.cancelled(message);

                }
            };
            // Set before the asynchronous save, so the share screen receives it. The view is given
            // only the file name, while effectPath adds the view's own effect path in front.
            effectPath = TextHelpers.buildTwoStrings(new StringBuilder().append(glView.getEffectPath()), mSaveFileDetialName, ".json");
            glView.saveJsonAsyn(mSaveFileDetialName + ".json", listener);
        }

        private void scanFileSys(String filePath) {
            try {
                // Errors are ignored; the file has already been written.
                MediaScannerConnection.scanFile(PowerMainActivity.this.getApplicationContext(), new String[]{filePath}, null, null);
            } catch (Throwable e) {
            }
        }

        public String getSaveDir() {
            // Resolves to the public Pictures directory plus "/VideoCut" and creates the folder on
            // demand.
            File sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String saveDir = sdCardDir.getAbsolutePath() + "/VideoCut";

            //检查目录
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String separator = File.separator;
            // An absolute path normally has no trailing separator, so one is added and callers can
            // append the file name directly.
            if (!saveDir.endsWith(separator)) {
                saveDir = TextHelpers.concat2(saveDir, separator);
            }
            return saveDir;
        }

        public String getSaveFileDetialName() {
            // The name uses local time fields. The month gets +1 because Calendar months start at
            // 0. Fields are appended with no padding or separators, so hour 9 and minute 5 give
            // "95".
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int mYear = c.get(Calendar.YEAR); // 获取当前年份
            int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
            int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
            int mHour = c.get(Calendar.HOUR_OF_DAY);
            int mMinute = c.get(Calendar.MINUTE);
            int mSecond = c.get(Calendar.SECOND);
            int mMil = c.get(Calendar.MILLISECOND);

            String scc = TextHelpers.startBuilder("VideoCut_").append(Integer.toString(mYear)).append(Integer.toString(mMonth)).append(Integer.toString(mDay))
                    .append(Integer.toString(mHour)).append(Integer.toString(mMinute)).append(Integer.toString(mSecond)).append(Integer.toString(mMil))
                    .toString();
            return scc;
        }
    }

    public class BackClickHelper implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Uses the same confirmation dialog as the system back key.
            onBackPressed();
        }
    }
}
