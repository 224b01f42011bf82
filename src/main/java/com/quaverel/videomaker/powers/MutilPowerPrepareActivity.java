/*
 * A transition screen that takes a picture Uri from its intent, scales the bitmap down in the
 * background, and then runs a queue of cut-out, AI and put-png tasks on it. While the queue runs,
 * the screen shows step-by-step progress text and the latest intermediate bitmap. The queue is
 * built from the effect's process list in ProcessCmdManager for model index 0. If that list is
 * missing, out of range or empty, the queue falls back to one cut task plus one put-png task per
 * model slot. When every task is done, a screen in the foreground forwards the picture, effect and
 * cached result paths to the next activity, while a backgrounded screen just finishes. Task
 * failures open a dialog through the shared dialog controller, and back presses ask for
 * confirmation first.
 */
package com.quaverel.videomaker.powers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.bumptech.glide.Glide;
import com.quaverel.videomaker.FileConfig;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.ArtCutOutWrap;
import com.quaverel.videomaker.cutouteffect.ArtCutoutEffectLibData;
import com.quaverel.videomaker.cutouteffect.comic.ArtCartoonShowActivity;
import com.quaverel.videomaker.cutouteffect.cutout.ArtManualAdjustMaskActivity;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.powers.preprocess.ProcessBean;
import com.quaverel.videomaker.powers.preprocess.ProcessCmdManager;
import com.quaverel.videomaker.powers.preprocess.ProcessListForEffect;
import com.quaverel.videomaker.powers.preprocess.ProcessListForModel;
import com.quaverel.videomaker.powers.queues.AiImageQueueTask;
import com.quaverel.videomaker.powers.queues.CutPastQueueTask;
import com.quaverel.videomaker.powers.queues.PutPnGQueueTask;
import com.quaverel.videomaker.powers.queues.QueueDispatcher;
import com.quaverel.videomaker.powers.queues.QueueTask;
import com.quaverel.videomaker.powers.queues.QueueTaskFailUtils;
import com.quaverel.videomaker.powers.view.BlurTransformation;
import com.quaverel.videomaker.powers.view.PowerDialogContoraller;
import com.quaverel.videomaker.utils.FlurryEventUtils;

import java.io.File;
import java.util.ArrayList;

import org.cyvirix.sysutillib.bitmap.AsyncBitmapCropExecute;
import org.cyvirix.sysutillib.bitmap.OnBitmapCropListener;

/**
 * @FileName MutilPowerPrepareActivity
 * @Description 在进入AI制作页面后的准备过渡页面
 */

public class MutilPowerPrepareActivity extends AppCompatActivity {
    /**
     * Set on the first call to implBitmapCrop, so the crop and queue start run at most once per
     * instance even if that method is called again.
     */
    private boolean mIsDoCropImageAction;
    /**
     * Taken from the intent data, or else from the "uri" extra; it feeds the crop, the blurred
     * background and the next screen.
     */
    private Uri mImageUri;
    /**
     * Scaled bitmap from the crop callback; it is the input of the task queue and is handed to
     * ArtCutOutWrap.cartoon before leaving.
     */
    private Bitmap mSrcBitmap;
    public TextView progressText;
    private PowerDialogContoraller mPowerDialogContoraller;
    /**
     * Number of model slots from the "model_num" extra, -1 when absent; any value below 1 makes
     * every per-slot loop run zero times.
     */
    public int modelNum = 0;
    public MyQueueDispathcer queueDispatcher;
    private ProcessCmdManager mProcessCmdManager;
    private ImageView mProcessingAnim;
    private ProcessListForEffect mProcessListForEffect;
    /**
     * Queued task count plus one for the crop step; it is the denominator of every progress
     * message.
     */
    public int taskTotal;
    private boolean mIsActivityFront;//判断当前页面所属Activity是否处于前台
    public ImageButton backButton;
    public ArtCutEffectRes effectRes;
    /**
     * Read from the "is_mp4" extra and only forwarded to PowerMainActivity.
     */
    private boolean mIsMp4;

    /**
     * The dispatcher exists before onCreate, but it is filled only after the crop finishes, so its
     * tasks are built once the views and intent values are set.
     */
    public MutilPowerPrepareActivity() {
        mPowerDialogContoraller = new PowerDialogContoraller();
        queueDispatcher = new MyQueueDispathcer();
        taskTotal = 0;
    }

    //调整大小BitMap
    private void implBitmapCrop() {
        // Crops mImageUri with 1680 as the size argument; the queue is built and started only from
        // the callback, because the tasks need the finished bitmap.
        if (!mIsDoCropImageAction) {
            mIsDoCropImageAction = true;
            AsyncBitmapCropExecute.asyncBitmapCrop(this, mImageUri, 1680, new OnBitmapCropListener() {
                @Override
                public void onBitmapCropFinish(Bitmap bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        mSrcBitmap = bitmap;
                        // initQueueTask must run before getLeftTaskNumber, since it clears and
                        // refills the queue; e.g. one cut and two put-png tasks give 3, so
                        // taskTotal is 4 and the text reads "1 / 4".
                        queueDispatcher.initQueueTask(MutilPowerPrepareActivity.this, 0);
                        taskTotal = queueDispatcher.getLeftTaskNumber();
                        taskTotal++;//裁剪图片也算作一步
                        progressText.setText("Loading ... 完成裁剪图片  1 / " + taskTotal);
                        try {
                            // If starting the queue throws, the screen shows a toast and closes
                            // without showing the preview.
                            queueDispatcher.AsyncLoad(mSrcBitmap, new MyQueueResultListener());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MutilPowerPrepareActivity.this, "Sorry, process error, please try again!", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }

                        // Shows the cropped picture right away, before any task result replaces
                        // it.
                        Bitmap showBitmap = getSrcBitmap(MutilPowerPrepareActivity.this);
                        ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
                        imageView2.setImageBitmap(showBitmap);
                        imageView2.setVisibility(View.VISIBLE);
                    } else {
                        // A null or recycled crop result leaves nothing to process, so the screen
                        // closes.
                        Toast.makeText(MutilPowerPrepareActivity.this, "Sorry, process error, please try again!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }
    }

    //初始化编辑命令
    private void intiProcessCmds() {
        // intiProcessCmds must run before the crop starts, because initQueueTask reads both
        // fields; a null effect list is handled there by falling back to default tasks.
        mProcessCmdManager = ProcessCmdManager.getInstance();
        mProcessListForEffect = mProcessCmdManager.getEffectProcessList();
    }

    //覆写按钮点击事件
    public class BackClickHelper implements View.OnClickListener {
        /**
         * Routes the on-screen back button through the same confirmation dialog as the system back
         * key.
         */
        @Override
        public void onClick(View v) {
            onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the views and intent values are read first, then the process commands are
        // loaded, and only then does the crop start the queue that uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_prepare);
        Intent intent = getIntent();
        mImageUri = intent.getData();
        effectRes = (ArtCutEffectRes) intent.getSerializableExtra("effect_res");

        // Callers may pass the picture either as intent data or as a "uri" extra; the data slot
        // wins when both are set.
        if (mImageUri == null) {
            mImageUri = (Uri) intent.getParcelableExtra("uri");
        }
        backButton = (ImageButton) findViewById(R.id.prepare_back);
        backButton.setOnClickListener(new BackClickHelper());

        progressText = (TextView) findViewById(R.id.pp_progress_text);

        // Its background must be an AnimationDrawable, because startProcessing and stopProcessing
        // cast it unconditionally.
        mProcessingAnim = (ImageView) findViewById(R.id.processing_anmi_container);
        modelNum = intent.getIntExtra("model_num", -1);

        mIsMp4 = intent.getBooleanExtra("is_mp4", false);

        ImageView img_srcBitmap = (ImageView) findViewById(R.id.img_srcBitmap);
        // The blurred copy, radius 25, fills the background while the sharp preview appears later
        // in imageView2.
        Glide.with(this).load(mImageUri).transform(new BlurTransformation(this, 25)).into(img_srcBitmap);
        intiProcessCmds();
        implBitmapCrop();
        initNativeAd();
    }

    /**
     * Every listener callback is empty, so whether the ad shows, fails or closes never affects
     * processing.
     */
    public void initNativeAd(){
        ViewGroup bannerContainer = (ViewGroup) findViewById(R.id.natvie_container);
        BoxNatvieAdManager.getInstance(this, AdConfig.getAiNativeFirebasePid()).showAd(this, bannerContainer, 15*1000L, R.layout.native_ad_style, new BoxNatvieAdManager.NativeAdMangerShowAdListener() {
            @Override
            public void onAdColse() {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void showFail(int error) {

            }

            @Override
            public void reloadAd() {

            }

            @Override
            public void showSucc() {

            }
        });
    }

    public static Bitmap getSrcBitmap(MutilPowerPrepareActivity mutilPowerPrepareActivity) {
        return mutilPowerPrepareActivity.mSrcBitmap;
    }

    /**
     * Stores the bitmap on the given instance and returns the same reference for chaining.
     */
    public static Bitmap setSrcBitmap(MutilPowerPrepareActivity appPrepareActivity, Bitmap bitmap) {
        appPrepareActivity.mSrcBitmap = bitmap;
        return bitmap;
    }

    /**
     * Builds one cache path per model slot in index order; e.g. modelNum 3 gives the paths for
     * indexes 0, 1 and 2, which the put-png tasks are expected to have written.
     */
    private void goMainActivity() {
        ArrayList<String> mCachedResultPicPaths = new ArrayList<>();
        for (int i = 0; i < modelNum; i++) {
            String path = FileConfig.getUserEffectPicCacheFileName(this, effectRes, i);
            mCachedResultPicPaths.add(path);
        }
        Intent intent = new Intent(this, PowerMainActivity.class);
        intent.putExtra("effect_res", effectRes);
        // The effect path is sent explicitly as null rather than left unset.
        intent.putExtra("effect_path", (String) null);
        intent.putExtra("image_uri", mImageUri);
        intent.putStringArrayListExtra("user_pics", mCachedResultPicPaths);
        intent.putExtra("model_num", modelNum);
        intent.putExtra("is_mp4", mIsMp4);

        // Set before either target screen is chosen, so the cartoon and mask editors can also read
        // the photo.
        ArtCutOutWrap.cartoon = mSrcBitmap;
        // Effects without a template project go to their editors instead: the cartoon and sketch
        // kinds (the library's typed groups) to the cartoon screen, the cut-paste ones to the mask
        // editor, both on the photo and the person mask the cut-out step left in ArtCutOutWrap.
        if (effectRes != null && !new File(FileConfig.getCutEffectResJsonPath(this, effectRes)).exists()) {
            boolean cartoon = ArtCutoutEffectLibData.cartoonA.equals(effectRes.getType()) || ArtCutoutEffectLibData.sketchA.equals(effectRes.getType());
            intent = new Intent(this, cartoon ? ArtCartoonShowActivity.class : ArtManualAdjustMaskActivity.class);
            // hasMask tells the editor whether the cut step left a mask in ArtCutOutWrap.maskBit.
            intent.putExtra("effect_res", effectRes).putExtra("hasMask", ArtCutOutWrap.maskBit != null);
        }
        startActivity(intent);
        // Finishing removes this transition screen, so back from the next screen does not return
        // here.
        this.finish();
    }

    //我的队列调度器
    public class MyQueueDispathcer extends QueueDispatcher {

        /**
         * Clearing first keeps repeated calls from appending a second set of tasks; a null effect
         * list, or a modelIndex at or past its size (e.g. size 0 with index 0), selects the
         * default tasks.
         */
        @Override
        public void initQueueTask(Context context, int modelIndex) {
            taskQueue.clear();
            if (getProcessListForEffect(MutilPowerPrepareActivity.this) == null
                    || modelIndex >= getProcessListForEffect(MutilPowerPrepareActivity.this).getSize()) {
                doDefaultTask();
                return;
            }
            ProcessListForModel processListForModel = mProcessCmdManager.getModelProcessList(modelIndex);
            doProcessListTask(processListForModel, modelIndex);
        }

        //默认任务：抠图+多张贴图
        private void doDefaultTask() {
            // With modelNum 2, the queue becomes cut, put-png 0, put-png 1, which is three tasks
            // and a taskTotal of 4.
            taskQueue.add(initCutTask(MutilPowerPrepareActivity.this));
            for (int i = 0; i < modelNum; i++) {
                taskQueue.add(initPutPngTask(MutilPowerPrepareActivity.this, i));
            }
        }

        /**
         * Queues the listed steps in their order and then one put-png task for each model slot.
         * An empty or null list falls back to the default set.
         */
        private void doProcessListTask(ProcessListForModel processListForModel, int modelIndex) {
            if (processListForModel == null || processListForModel.getSize() <= 0) {
                doDefaultTask();
                return;
            }
            int listSize = processListForModel.getSize();
            for (int i = 0; i < listSize; i++) {
                ProcessBean processBean = processListForModel.getProcessBeanFromProcessList(i);
                // Null entries are skipped, and the loop goes on with the next index.
                if (processBean == null) {
                    continue;
                }
                String actionCmd = processBean.getName();
                // Only "cut" and "ai" add tasks; any other name adds nothing, so a list of only
                // unknown names leaves just the put-png tasks.
                switch (actionCmd) {
                    case "cut":
                        taskQueue.add(initCutTask(MutilPowerPrepareActivity.this));
                        break;
                    case "ai":
                        // The bean's value becomes the AI task type.
                        taskQueue.add(initAiTask(MutilPowerPrepareActivity.this, processBean.getValue()));
                        break;
                }
            }
            // The processed picture fills every model slot, as in the default set.
            for (int i = 0; i < modelNum; i++) {
                taskQueue.add(initPutPngTask(MutilPowerPrepareActivity.this, i));
            }
            return;
        }


        private AiImageQueueTask initAiTask(Context context, String type) {
            // Each factory gives its task a fresh listener instance; the dispatcher's result
            // listener is attached separately in AsyncLoad.
            AiImageQueueTask task = new AiImageQueueTask(context);
            task.setType(type);
            task.setOnQueueTaskListener(new ImplOnQueueTaskListener());
            return task;
        }

        private CutPastQueueTask initCutTask(Context context) {
            CutPastQueueTask task = new CutPastQueueTask(context);
            task.setOnQueueTaskListener(new ImplOnQueueTaskListener());
            return task;
        }

        private PutPnGQueueTask initPutPngTask(Context context, int modelIndex) {
            // Each put-png task gets the current effect and its slot index, which match the paths
            // goMainActivity rebuilds.
            PutPnGQueueTask task = new PutPnGQueueTask(context, effectRes, modelIndex);
            task.setOnQueueTaskListener(new ImplOnQueueTaskListener());
            return task;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        startProcessing();
        mIsActivityFront = true;
        FlurryEventUtils.logActiveUser(this, "Main_Video_Cut", "ai_cut_process");
    }

    @Override
    public void onPause() {
        super.onPause();
        startProcessing();
        mIsActivityFront = false;
    }

    @Override
    public void onStop() {
        stopProcessing();
        super.onStop();
    }
    private void startProcessing() {
        Drawable mProcessingAnimDrawable = mProcessingAnim.getBackground();
        AnimationDrawable animationDrawable = (AnimationDrawable) mProcessingAnimDrawable;
        animationDrawable.start();
    }

    private void stopProcessing() {
        Drawable mProcessingAnimDrawable = mProcessingAnim.getBackground();
        AnimationDrawable animationDrawable = (AnimationDrawable) mProcessingAnimDrawable;
        animationDrawable.stop();
    }

    //我的队列结果监听器
    public class MyQueueResultListener implements QueueDispatcher.QueueResultListener {

        /**
         * Posted to the UI thread because it updates views; i is the zero-based queue index and +2
         * accounts for the crop step, so the first task shows "2/4" when taskTotal is 4.
         */
        @Override
        public void onOneTaskBeginToLoad(QueueTask queueTask, final int i, int allTaskNumber) {
            runOnUiThread(new Runnable() {
                public void run() {
                    int cur = i + 2;//之前已有一个裁剪图片的任务
                    if (queueTask instanceof CutPastQueueTask) {
                        progressText.setText("Loading ... 开始执行抠图操作 " + String.valueOf(cur) + "/" + String.valueOf(taskTotal));
                    }
                    if (queueTask instanceof AiImageQueueTask) {
                        progressText.setText("Loading ... 开始执行AI图像操作 " + String.valueOf(cur) + "/" + String.valueOf(taskTotal));
                    }
                    if (queueTask instanceof PutPnGQueueTask) {
                        progressText.setText("Loading ... 开始执行缓存图像操作 " + String.valueOf(cur) + "/" + String.valueOf(taskTotal));
                    }
                }
            });
        }

        @Override
        public void onOneTaskSuccBeforeLoadNext(QueueTask queueTask, final Bitmap bitmap, QueueTask nextQueueTask, final int i, int allTaskNumber) {
            runOnUiThread(new Runnable() {
                public void run() {
                    int cur = i + 2;//之前已有一个裁剪图片的任务
                    if (queueTask instanceof CutPastQueueTask) {
                        progressText.setText("Loading ... 完成抠图操作  " + String.valueOf(cur) + "/" + String.valueOf(taskTotal));
                    }
                    if (queueTask instanceof AiImageQueueTask) {
                        progressText.setText("Loading ... 完成AI图像操作  " + String.valueOf(cur) + "/" + String.valueOf(taskTotal));
                    }
                    if (queueTask instanceof PutPnGQueueTask) {
                        progressText.setText("Loading ... 完成缓存图像操作  " + String.valueOf(cur) + "/" + String.valueOf(taskTotal));
                    }
                    ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        imageView2.setImageBitmap(bitmap);
                        imageView2.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        @Override
        public void onAllTaskFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MutilPowerPrepareActivity.this.isFinishing()) {
                        return;
                    }
                    if (isActivityFront(MutilPowerPrepareActivity.this)) {
                        callGoMainActivity(MutilPowerPrepareActivity.this);
                    }
                    // finish activity
                    else {
                        finish();
                    }
                }
            });
        }

        @Override
        public void onFail(final QueueTask queueTask) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (queueTask instanceof CutPastQueueTask) {
                        progressText.setText("抠图失败 ErrorCode：" + ((CutPastQueueTask) queueTask).getErrorCode()
                                + "ErrorInfo：" + ((CutPastQueueTask) queueTask).getErrorInfo());
                    }
                    if (queueTask instanceof AiImageQueueTask) {
                        progressText.setText("Loading ... AI任务执行失败 ");
                    }
                    if (queueTask instanceof PutPnGQueueTask) {
                        progressText.setText("Loading ... 缓存任务执行失败  ");
                    }
                    QueueTaskFailUtils mQueueTaskFailUtils = new QueueTaskFailUtils(getPowerDialogController(MutilPowerPrepareActivity.this));
                    mQueueTaskFailUtils.showProcessFailDialog(MutilPowerPrepareActivity.this, queueTask);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        backImpl();
    }

    private void backImpl() {
        // The positive button finishes the screen, while the negative button and the dialog's own
        // back key keep processing running.
        if (mPowerDialogContoraller != null) {
            mPowerDialogContoraller.showProcessBackDialog(this, new PowerDialogContoraller.OnDialogBtnClickListener() {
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

    /**
     * Static accessors let the inner dispatcher and listener classes reach private state on a
     * given instance.
     */
    public static PowerDialogContoraller getPowerDialogController(MutilPowerPrepareActivity mutilPowerPrepareActivity) {
        return mutilPowerPrepareActivity.mPowerDialogContoraller;
    }

    public static ProcessListForEffect getProcessListForEffect(MutilPowerPrepareActivity mutilPowerPrepareActivity) {
        return mutilPowerPrepareActivity.mProcessListForEffect;
    }

    public static ProcessCmdManager getProcessCmdManager(MutilPowerPrepareActivity mutilPowerPrepareActivity) {
        return mutilPowerPrepareActivity.mProcessCmdManager;
    }

    /**
     * Wraps the private goMainActivity so the result listener can trigger navigation.
     */
    public static void callGoMainActivity(MutilPowerPrepareActivity mutilPowerPrepareActivity) {
        mutilPowerPrepareActivity.goMainActivity();
    }

    /**
     * Reports the flag kept by onResume and onPause, which decides between moving on and
     * finishing.
     */
    public static boolean isActivityFront(MutilPowerPrepareActivity mutilPowerPrepareActivity) {
        return mutilPowerPrepareActivity.mIsActivityFront;
    }
}
