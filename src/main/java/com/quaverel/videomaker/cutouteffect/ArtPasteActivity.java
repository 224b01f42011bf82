/*
 * Lets the user apply cut-out effects to a cut-out bitmap. It builds one flat list of effect
 * resources: a "Background" entry first, then local effects, then grouped ones. The list is shown
 * in a horizontal strip with a group tab bar above it. For the chosen resource it reads a JSON
 * config from disk and places the matching effect view in a central container. A tap, the random
 * button or a finished download each set mCutPos and currentRes and then call itemReally.
 * itemReally either opens the photo picker (request 5170) or reloads the config. Saving renders
 * through the effect view and opens the share screen. Back leads to mask adjustment (request
 * 21860), and its result swaps in a new cutout through ArtCutOutWrap.cutout.
 */
package com.quaverel.videomaker.cutouteffect;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaverel.videomaker.ArtCutResProgressView;
import com.quaverel.videomaker.FileConfig;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.backfore.ArtBackForeWithFilterView;
import com.quaverel.videomaker.cutouteffect.cutout.ArtCutoutPicRect;
import com.quaverel.videomaker.cutouteffect.cutout.ArtManualAdjustMaskActivity;
import com.quaverel.videomaker.cutouteffect.loader.ArtAppExecutor;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffect;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectResGroup;
import com.quaverel.videomaker.cutouteffect.res.ArtWBEffectResType;
import com.quaverel.videomaker.cutouteffect.stuffBody.ArtStuffBodyView;
import com.quaverel.videomaker.cutouteffect.video.ui.VideoEfView;
import com.quaverel.videomaker.effect.ArtCutPasterApp;
import com.quaverel.videomaker.effect.ArtShareActivity;
import com.quaverel.videomaker.levelpart.banner_ad.BannerAdQueueload;
import com.quaverel.videomaker.levelpart.int_ad.IntAdConfig;
import com.quaverel.videomaker.levelpart.int_ad.IntAdShowU;
import com.quaverel.videomaker.net.ArtMultipleTaskUtil;
import com.quaverel.videomaker.net.ArtTaskCallback;
import com.quaverel.videomaker.rate.ArtRateAgent;
import com.quaverel.videomaker.utils.ArtEventUtils;
import com.quaverel.videomaker.utils.ArtExitDialog;
import com.quaverel.videomaker.utils.ArtSaveToSDNew;
import com.quaverel.videomaker.utils.ArtSplashUtils;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.cyvirix.sysutillib.activity.ProcessDialogFragment;
import org.cyvirix.sysutillib.bitmap.AsyncBitmapCropExecute;
import org.cyvirix.sysutillib.bitmap.OnBitmapCropListener;
import org.cyvirix.sysutillib.bitmap.output.save.SaveDoneListener;
import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;
import org.json.JSONObject;

/**
 * Holds at most one effect view, mainView, inside mainViewContainer. initType destroys and
 * replaces it each time the selected effect changes.
 */
public class ArtPasteActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * File name under the app's external files folder that saveTmp overwrites with a PNG copy of the
     * current cutout each time the cutout changes.
     */
    public static final String TMP_FILE = "just.tmp";

    /**
     * Index into effectResList of the applied effect. Index 0 is the Background entry that
     * initTwoLocal inserts, so every library effect sits one slot later than in its source list.
     */
    private int mCutPos = 0;
    /**
     * Index into resGroups of the tab highlighted when the screen opens. It is chosen by matching
     * group names with the starting effect's group name.
     */
    private int mGroupPos = 0;
    /**
     * Last index chosen by randomRes. randomDownloadCallback.down reads it when a download
     * finishes, so a newer random pick made before then decides which item is applied.
     */
    private int randomIndex = 1;
    /**
     * Screen width in pixels, used to centre a tapped item in the effect strip.
     */
    private int screenW;

    /**
     * Subject rectangle from the "person_rect" extra. initType turns it into a RectF for setBody;
     * when it is null the view gets a null rect.
     */
    public ArtCutoutPicRect personRect;
    public LinearLayoutManager listLayoutManager;
    /**
     * Parsed config of the last resource loaded by loadEffectConfig. getSaveBitmap reads its
     * "width". configUserPath builds its own local string of the same name and leaves this field
     * as it was.
     */
    public JSONObject configJson;
    public ProcessDialogFragment processDialog;
    /**
     * Flat list shown by ListAdapter, which holds this same instance. Order: the Background entry
     * at 0, then the local effects, then the lists of groups from index 1 up whose type is null.
     */
    public List<ArtCutEffectRes> effectResList = new ArrayList<>();
    /**
     * Effect passed in as "effect_res"; backIMpl hands it back to the mask adjustment screen.
     */
    public ArtCutEffectRes initialRes;
    /**
     * Resource whose config loadEffectConfig reads and whose group and name go into click and save
     * events.
     */
    public ArtCutEffectRes currentRes;
    public ListAdapter listAdapter;
    private EffectListGroupAdapter mTopAdapter;
    public ArtCutEffect cutEffect;
    /**
     * Groups shown as tabs: every group of cutEffect whose type is null, index 0 included.
     */
    public List<ArtCutEffectResGroup> resGroups = null;
    public FrameLayout mainViewContainer;
    public RecyclerView contentList;
    private RecyclerView recyclerViewTop;
    /**
     * Cut-out taken by reference from ArtCutOutWrap.cutout; saveTmp writes a copy of it to disk.
     */
    public Bitmap cutoutBitmap;
    /**
     * Shared progress overlay, driven both by randomDownloadCallback and by each list item's
     * downloadCallback.
     */
    private ArtCutResProgressView saveView;
    /**
     * Running horizontal scroll total. onCreate seeds it as 95dp per item times mCutPos, e.g. 95dp
     * at density 2 is 190 px, times 4 gives 760.
     */
    public int scrollOffset = 0;
    private ArtIEffect mainView;
    public FrameLayout bannerContainer;
    /**
     * Receives progress for downloads started by randomRes and shows it on saveView. The random
     * path has no list item of its own.
     */
    private ArtTaskCallback randomDownloadCallback = new ArtTaskCallback() {
        @Override
        public void start() {
            if (saveView != null) saveView.startSave();
        }

        @Override
        public void progress(int currentBytes, int performance) {
            // Integer percent: 512 of 2048 bytes gives 51200 / 2048 = 25.
            if (saveView != null)
                saveView.setProgress((int) (currentBytes * 100 / performance));
        }

        @Override
        public void failed() {
            if (saveView != null) saveView.goneMethod();
        }

        @Override
        public void down() {
            // Applies the random pick once its content is on disk. The outer try keeps the old
            // currentRes if randomIndex no longer fits the list.
            try {
                mCutPos = randomIndex;
                currentRes = effectResList.get(mCutPos);
                try {
                    if (contentList != null) {
                        contentList.scrollToPosition(mCutPos);
                    }
                    if (listAdapter != null) {
                        listAdapter.notifyList(mCutPos);
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            // Runs even when the list update above threw, so the effect still switches.
            itemReally();
            if (saveView != null) saveView.goneMethod();
        }
    };


    /**
     * Shows the exit dialog. Confirming does not finish this screen: it reopens mask adjustment
     * with initialRes and "for_adjust_mask" under request 21860, and onActivityResult then
     * replaces the cutout or finishes.
     */
    private void backIMpl() {
        ArtExitDialog artExitDialog = new ArtExitDialog(this, new ArtExitDialog.IExitDialog() {
            @Override
            public void exit() {
                ArtEventUtils.pointItemEvent(ArtPasteActivity.this, "MainPage", "MainPage", "back");
                Intent intent = new Intent(ArtPasteActivity.this, ArtManualAdjustMaskActivity.class);
                intent.putExtra("effect_res", initialRes).putExtra("for_adjust_mask", true);
                startActivityForResult(intent, 21860);
                IntAdShowU.showIntAd(IntAdConfig.checkBackRate(), "back");
                ArtEventUtils.fireBaseEvent("effecter_back");
            }
        });
        artExitDialog.show();
    }

    /**
     * Linear search by unique id, returning the first match. It returns -1 for a null resource, a
     * null or empty list, or no match, and onCreate finishes on -1.
     */
    public int getEffectPosByRes(ArtCutEffectRes effectRes) {
        if (effectRes != null && effectResList != null) {
            if (effectResList.size() == 0) return -1;
            for (int i = 0; i < effectResList.size(); i++) {
                if (effectResList.get(i).getUniqueId().equals(effectRes.getUniqueId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21860 && resultCode == RESULT_OK) {
            // The adjusted cut-out comes back through the static ArtCutOutWrap.cutout, not the
            // intent. A null or recycled bitmap leaves the current one in place.
            Bitmap bmp = ArtCutOutWrap.cutout;
            if (bmp != null && !bmp.isRecycled()) {
                cutoutBitmap = bmp;
                // Rewrites the temp PNG first, then swaps the body in the live view without
                // rebuilding it.
                saveTmp();
                if (mainView != null) {
                    mainView.updateBodyContent(cutoutBitmap);
                }
            }
        } else if (requestCode == 5170 && resultCode == RESULT_OK) {
            if (data == null) return;
            Uri uri = null;
            try {
                // The picker returns the chosen image as a Uri under "uri"; a missing or
                // unreadable extra ends handling quietly.
                uri = data.getParcelableExtra("uri");
            } catch (Exception e) {
                if (e != null) e.printStackTrace();
            }
            if (uri == null) {
                return;
            }
            configUserPath(uri);
        } else if (requestCode == 21860) {
            // Back from mask adjustment without a new cut-out leaves the editor as well.
            finish();
        }
    }

    /**
     * Decodes the picked image off the UI thread, bounded by getImageQuality. It then builds a
     * "fore_back_filter" view sized to the photo, with no resource folder, and gives it the photo
     * as background.
     */
    private void configUserPath(final Uri uri) {
        AsyncBitmapCropExecute.asyncBitmapCrop(this, uri, getImageQuality(), new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap b) {
                if (b == null || b.isRecycled()) return;
                int w = b.getWidth();
                int h = b.getHeight();
                String configJson;
                // The JSON string fits the longer side. A 1200x800 photo gets h_percent 1.0; an
                // 800x800 or 800x1200 photo gets w_percent 1.0.
                if (w > h) {
                    configJson = "{\"f_type\":9,\"h_percent\":\"1.0\"}";
                } else {
                    configJson = "{\"f_type\":9,\"w_percent\":\"1.0\"}";
                }
                // Passes the photo's own width and height, so the container takes the photo's
                // aspect ratio.
                initType("fore_back_filter", "", configJson, w, h);
                // setUserBg must come after initType, which is where the new view is created.
                if (mainView instanceof ArtBackForeWithFilterView) {
                    ArtBackForeWithFilterView v = (ArtBackForeWithFilterView) mainView;
                    v.setUserBg(b);
                }
            }
        });
    }

    /**
     * Pixel bound for decoding picked photos, from the app's memory class in MB. It is 800 at 48
     * or less, 960 if the lookup throws, and sqrt(memClass * 0.05 / 4 * 1e6) capped at 1400
     * otherwise. Example: 128 gives sqrt(1,600,000) ≈ 1264, 64 gives ≈ 894, and 192 gives ≈ 1549,
     * capped to 1400.
     */
    public int getImageQuality() {
        double amount;
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            int memClass = am.getMemoryClass();
            if (memClass <= 48) {
                return 800;
            }
            amount = Math.sqrt(memClass * 0.05f / 4.0f * 1000000f);
            if (amount > 1400) {
                amount = 1400;
            }
        } catch (Exception e) {
            e.printStackTrace();
            amount = 960;
        }
        return (int) amount;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back_container) {
            backIMpl();
        } else if (id == R.id.top_ok_container) {
            ArtEventUtils.pointItemEvent(ArtPasteActivity.this, "MainPage", "MainPage", "next");
            ArtEventUtils.fireBaseEvent("effecter_share");
            // Save events are named by group plus "_save_new" or "_save_old", split on
            // ArtCutPasterApp.firstOpenUser.
            if (currentRes != null && !TextUtils.isEmpty(currentRes.getResName())) {
                ArtCutPasterApp.shareRes = currentRes;
                if (ArtCutPasterApp.firstOpenUser) {
                    ArtEventUtils.pointItemEvent(ArtPasteActivity.this, currentRes.getGname() + "_save_new", currentRes.getGname(), currentRes.getResName());
                } else {
                    ArtEventUtils.pointItemEvent(ArtPasteActivity.this, currentRes.getGname() + "_save_old", currentRes.getGname(), currentRes.getResName());
                }
            }
            // getBitmapResult reports progress repeatedly from its own thread. Each report is
            // posted to the UI thread to update the ring; the share screen opens only on the
            // finished report.
            if (mainView != null && mainView instanceof VideoEfView) {
                ((VideoEfView) mainView).getBitmapResult(new VideoEfView.VideoResultProgressListener() {
                    @Override
                    public void onFinish(final boolean finished, final int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View v = findViewById(R.id.video_save_progressBar);
                                v.setVisibility(View.VISIBLE);
                                RingProgressBar line02 = (RingProgressBar) findViewById(R.id.progress_bar_1);
                                line02.setProgress(progress);
                                if (finished) {
                                    // Must run before the ad check: it recomputes
                                    // ArtRateAgent.showRate, and the interstitial is shown only
                                    // when that is false.
                                    setupShareRateDialogInit();
                                    findViewById(R.id.video_save_progressBar).setVisibility(View.GONE);
                                    Intent intent = new Intent(ArtPasteActivity.this, ArtShareActivity.class);
                                    String path = ((VideoEfView) mainView).getVideoSavePath();
                                    intent.putExtra("keyShareVideoPath", path);
                                    intent.putExtra("key_share_video", true);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    if (!ArtRateAgent.showRate) IntAdShowU.showSaveIntAd();
                                }
                            }
                        });

                    }
                });
            } else if (mainView != null) {
                // Render before any dialog; a null or recycled render stops with a toast.
                final Bitmap bmp = getSaveBitmap();
                if (bmp == null || bmp.isRecycled()) {
                    Toast.makeText(this, "Save Failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The dialog stays up until either save callback dismisses it.
                    showProcessDialog();
                    if (currentRes != null) {
                        FirebaseAnalytics.getInstance(ArtPasteActivity.this).logEvent("cutpaste_use_" + currentRes.getResName(), null);
                        ArtCutPasterApp.shareRes = currentRes;
                    }
                    ArtSaveToSDNew.saveImage(
                            getApplicationContext(),
                            bmp,
                            "Pcut",
                            Bitmap.CompressFormat.PNG,
                            new SaveDoneListener() {
                                @Override
                                public void onSaveDone(final Uri uri) {
                                    dismissProcessDialog();
                                    // Stops a second share screen opening if a save completes
                                    // again before onResume resets the flag.
                                    if (shareStarted) return;
                                    setupShareRateDialogInit();
                                    shareStarted = true;
                                    Intent intent = new Intent(ArtPasteActivity.this, ArtShareActivity.class);
                                    intent.putExtra("keyShareBmp", uri.toString());
                                    // The share screen gets the saved image's Uri as a string plus
                                    // its pixel width.
                                    intent.putExtra("shareBmpWidth", bmp.getWidth());
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    if (!ArtRateAgent.showRate) {
                                        IntAdShowU.showSaveIntAd();
                                    }
                                }

                                @Override
                                public void onSavingException(Exception e) {
                                    dismissProcessDialog();
                                    Toast.makeText(ArtPasteActivity.this, "Save Failed", Toast.LENGTH_SHORT).show();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Renders the current effect at the config's "width" through mainView.saveBitmap. It returns
     * null when there is no view or usable cutout, when the render throws (including a null
     * configJson), or when it gives null, a recycled bitmap or the cutout instance itself.
     * Example: width 1080 renders saveBitmap(1080).
     */
    private Bitmap getSaveBitmap() {
        Bitmap save = null;
        if (mainView != null && cutoutBitmap != null && !cutoutBitmap.isRecycled()) {
            try {
                save = mainView.saveBitmap(configJson.getInt("width"));
                // A render that is just cutoutBitmap counts as failure, so onClick shows "Save
                // Failed" instead of saving the bare cutout.
                if (save == cutoutBitmap || save == null || save.isRecycled()) {
                    save = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return save;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.art_activity_paste);
        Intent extras = this.getIntent();
        if (extras == null) {
            finish();
        }
        // Both fields start as the same resource; only currentRes moves as the user picks effects.
        this.initialRes = this.currentRes = (ArtCutEffectRes) extras.getSerializableExtra("effect_res");
        personRect = (ArtCutoutPicRect) extras.getSerializableExtra("person_rect");
        if (currentRes == null) {
            finish();
            return;
        }
        // Library data comes from the ArtCutoutEffectLibData singleton, and there is nothing to
        // show without it.
        cutEffect = ArtCutoutEffectLibData.getInstance().getCutEffect();
        if (cutEffect == null) {
            finish();
            return;
        }
        effectResList.addAll(ArtCutoutEffectLibData.getInstance().getEffectsLocal());
        if (currentRes != null && cutEffect != null) {
            try {
                // The loop starts at group index 1, so group 0's own list is not appended here.
                if (cutEffect.size() > 1) {
                    for (int i = 1; i < cutEffect.size(); i++) {
                        ArtCutEffectResGroup group = cutEffect.getGroup(i);
                        if (group.getType() == null) {
                            effectResList.addAll(cutEffect.getCutResList(i));
                        }
                    }
                }
                // Must run before the position lookup: inserting Background at 0 shifts every
                // index by one, and mCutPos has to index the final list.
                initTwoLocal();
                mCutPos = this.getEffectPosByRes(currentRes);
                if (mCutPos < 0) {
                    finish();
                    return;
                }
            } catch (Exception e) {
                finish();
                return;
            }
        }
        // Both the start and the mask adjustment path need this shared cut-out; without it the
        // screen closes.
        cutoutBitmap = ArtCutOutWrap.cutout;
        if (cutoutBitmap == null || cutoutBitmap.isRecycled()) {
            finish();
            return;
        }
        saveTmp();

        screenW = ScreenInfoUtil.screenWidth(this);
        recyclerViewTop = findViewById(R.id.recyclerview_top);
        contentList = findViewById(R.id.content_list);
        mainViewContainer = (FrameLayout) findViewById(R.id.mainView_container);
        // The fade transition is installed before loadEffectConfig adds the first view, so that
        // view fades in too.
        configContainerAni();

        findViewById(R.id.top_back_container).setOnClickListener(this);
        findViewById(R.id.top_ok_container).setOnClickListener(this);
        // Builds the first effect view. If the resource's config file is missing, the container
        // stays empty.
        loadEffectConfig();
        try {
            resGroups = new ArrayList<>();
            // Unlike the effect list loop, this one starts at index 0, so group 0 can be a tab.
            if (cutEffect.getResGroups() != null && cutEffect.getResGroups().size() >= 1) {
                for (int i = 0; i < cutEffect.getResGroups().size(); i++) {
                    ArtCutEffectResGroup group = cutEffect.getGroup(i);
                    if (group.getType() == null) {
                        resGroups.add(cutEffect.getGroup(i));
                    }
                }

                if (resGroups == null) {
                    finish();
                    return;
                }
            }
            // The starting tab is the one named like the starting effect's group.
            for (int i = 0; i < resGroups.size(); i++) {
                if (resGroups.get(i).getName().equals(currentRes.getGname())) {
                    mGroupPos = i;
                    break;
                }
            }
            // The tab adapter keeps the resGroups list itself; tapping a tab scrolls the effect
            // strip to that group.
            mTopAdapter = new EffectListGroupAdapter(this, resGroups);
            recyclerViewTop.setAdapter(mTopAdapter);
            recyclerViewTop.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mTopAdapter.setCurSelIndex(mGroupPos);
            recyclerViewTop.scrollToPosition(mGroupPos);
            // With no item animator, rebinding every tab on each selection change plays no change
            // animation.
            recyclerViewTop.setItemAnimator(null);
            // Shares effectResList with the activity and starts with mCutPos marked as selected.
            listAdapter = new ListAdapter(this, effectResList, mCutPos);
            listLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            contentList.setLayoutManager(listLayoutManager);
            // 5dp gaps on each side of every item, doubled at the two outer ends. At density 3
            // that is 15 px per side, with 30 px before the first item and after the last.
            contentList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int space = ScreenInfoUtil.dip2px(ArtPasteActivity.this, 5);
                    outRect.left = space;
                    outRect.top = 0;
                    outRect.right = space;
                    outRect.bottom = 0;
                    int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                    if (itemPosition == 0) {
                        outRect.left = space * 2;
                    }
                    if (itemPosition == contentList.getLayoutManager().getItemCount() - 1) {
                        outRect.right = space * 2;
                    }
                }
            });
            contentList.setAdapter(listAdapter);
            // A tap sets the index and resource, then itemReally either opens the picker or loads
            // the effect config.
            listAdapter.setEffectItemClickLinstener(new EffectItemClickLinstener() {
                @Override
                public void onItemClicked(int pos) {
                    try {
                        mCutPos = pos;
                        currentRes = effectResList.get(mCutPos);
                        itemReally();
                    } catch (Exception e) {
                    }
                }
            });
            // Keeps the tab bar in step with the strip: the tab follows the group of the first
            // fully visible item.
            contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollOffset += dx;
                    // With no fully visible item this is -1 (RecyclerView.NO_POSITION). The get
                    // below then throws, the exception is caught and the tab stays as it was.
                    int firstCompletelyVisibleViewLocation = listLayoutManager.findFirstCompletelyVisibleItemPosition();
                    ArtCutEffectRes res = null;
                    try {
                        res = effectResList.get(firstCompletelyVisibleViewLocation);
                        // A group name with no matching tab selects tab 0.
                        int groudIndex = 0;
                        for (int i = 0; i < resGroups.size(); i++) {
                            if (res.getGname().equals(resGroups.get(i).getName())) {
                                groudIndex = i;
                                break;
                            }
                        }
                        mTopAdapter.setCurSelIndex(groudIndex);
                        recyclerViewTop.scrollToPosition(groudIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            contentList.scrollToPosition(mCutPos);
            scrollOffset = ScreenInfoUtil.dip2px(this, 95) * mCutPos;
        } catch (Exception e) {
            finish();
        }
        // The random button picks any effect except Background.
        findViewById(R.id.post_manual_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtPasteActivity.this.randomRes();
            }
        });
        ArtEventUtils.pointItemEvent(ArtPasteActivity.this, "MainPage", "MainPage", "show");
        ArtEventUtils.fireBaseEvent("effecter_show");
        saveView = (ArtCutResProgressView) findViewById(R.id.save_view_cut);
        bannerContainer = findViewById(R.id.fl_banner);
        // Loads a banner ad into the bottom container under the "editor_banner" slot.
        BannerAdQueueload bannerAdQueueload = new BannerAdQueueload("editor_banner", this, bannerContainer);
        bannerAdQueueload.loadAd();

        // An interstitial may show on entry, gated by IntAdConfig.checkEnterRate().
        IntAdShowU.showIntAd(IntAdConfig.checkEnterRate(), "enter");
    }

    /**
     * Logs the click, then acts on currentRes, which must not be null. The Background id opens the
     * photo picker in MODE true under request 5170; any other resource reloads the config and
     * rebuilds mainView.
     */
    private void itemReally() {
        if (ArtCutPasterApp.firstOpenUser) {
            ArtEventUtils.pointItemEvent(ArtPasteActivity.this, currentRes.getGname() + "_click_new", currentRes.getGname(), currentRes.getResName());
        } else {
            ArtEventUtils.pointItemEvent(ArtPasteActivity.this, currentRes.getGname() + "_click_old", currentRes.getGname(), currentRes.getResName());
        }
        if (TextUtils.equals(currentRes.getUniqueId(), "addresrabsd")) {
            Intent intent = new Intent(ArtPasteActivity.this, ArtCutOutPhotoSelector.class);
            intent.putExtra("MODE", true);
            startActivityForResult(intent, 5170);
        } else {
            loadEffectConfig();
        }
    }

    /**
     * Picks a random effect. If its content is already on disk it is applied at once; if not, it
     * is marked selected and a download starts, and randomDownloadCallback applies it afterwards.
     */
    private void randomRes() {
        try {
            ArtEventUtils.fireBaseEvent("random_click");
            int size = effectResList.size();
            // nextInt(size - 1) + 1 lies in 1..size-1, so index 0 (Background) is never chosen.
            // With 20 items, nextInt(19) gives 0..18, which becomes 1..19. With one item,
            // nextInt(0) throws, and the outer catch makes the tap do nothing.
            randomIndex = new Random().nextInt(size - 1) + 1;
            ArtCutEffectRes res = effectResList.get(randomIndex);
            // An item already downloading is left alone, so no second task starts for the same
            // zip.
            if (isResDownloading(res)) return;
            if (res.isContentExits(ArtPasteActivity.this)) {
                currentRes = res;
                try {
                    mCutPos = randomIndex;
                    if (contentList != null) {
                        contentList.scrollToPosition(mCutPos);
                    }
                    if (listAdapter != null) {
                        listAdapter.notifyList(mCutPos);
                    }
                } catch (Exception e) {
                }
                itemReally();
            } else {
                // Download target: a ".tmp" file, then a ".zip" named after the resource, then the
                // resource's data folder where the content is extracted.
                final String tmpPath = FileConfig.addFileSearator(FileConfig.getCutEffectPath(ArtPasteActivity.this)) + res.getResName();
                String dataFileUnLzmPath = FileConfig.addFileSearator(FileConfig.getCutEffectResDataPath(ArtPasteActivity.this, res));
                // Only ONLINE resources are fetched remotely; other types take their zip from the
                // app's own content.
                boolean isremote = res.getResType() == ArtWBEffectResType.ONLINE;
                // Selected first, as a tap does: a shown item's own callback then applies it too.
                if (listAdapter != null) {
                    listAdapter.notifyList(randomIndex);
                }
                ArtMultipleTaskUtil.getInstance().startZipTask(isremote, ArtPasteActivity.this, res.getZipUrl(), tmpPath + ".tmp", tmpPath + ".zip", dataFileUnLzmPath, randomDownloadCallback);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the "Background" entry, which lets the user pick a photo, and puts it at index 0. It
     * then starts extracting its bundled asset zip with no callback. Errors are only printed, so
     * the screen still opens without it.
     */
    private void initTwoLocal() {
        try {
            if (effectResList == null) {
                effectResList = new ArrayList<ArtCutEffectRes>();
            }
            ArtCutEffectRes res = new ArtCutEffectRes();
            res.setResName("Background");
            res.setGname("ASSETS");
            res.setResType(ArtWBEffectResType.ASSETS);
            res.setZipUrl("cut/User/data.zip");
            res.setResIsCutout(1);
            res.setUniqueId("addresrabsd");
            res.setImgUrl("file:///android_asset/cut/User/add.png");
            // Inserted at the front, which shifts every other index by one; ListAdapter shows
            // position 0 with its own layout.
            effectResList.add(0, res);
            final String tmpPath = FileConfig.addFileSearator(FileConfig.getCutEffectPath(ArtPasteActivity.this)) + res.getResName();
            boolean isremote = (res.getResType() == ArtWBEffectResType.ONLINE) ? true : false;
            String dataFileUnLzmPath = FileConfig.addFileSearator(FileConfig.getCutEffectResDataPath(ArtPasteActivity.this, res));
            // An ASSETS resource, so isremote is false and the zip path is read from the app's
            // assets.
            ArtMultipleTaskUtil.getInstance().startZipTask(isremote, ArtPasteActivity.this, res.getZipUrl(), tmpPath + ".tmp", tmpPath + ".zip", dataFileUnLzmPath, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Copies the cut-out on the calling thread, then writes it as a PNG to TMP_FILE on the app
     * executor. The writer works on its own copy, so later changes to cutoutBitmap do not reach
     * it. Every failure is only printed.
     */
    private void saveTmp() {
        try {
            if (cutoutBitmap == null || cutoutBitmap.isRecycled()) {
                return;
            }
            final Bitmap b = cutoutBitmap.copy(Bitmap.Config.ARGB_8888, true);
            ArtAppExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getExternalFilesDir can return null when storage is unavailable; the
                        // resulting exception is caught below.
                        try (FileOutputStream outputStream = new FileOutputStream(getExternalFilesDir(null).getAbsolutePath() + File.separator + TMP_FILE)) {
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output.
                            b.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainView != null) {
            mainView.onDestroy();
        }
        ArtSplashUtils.clean();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backIMpl();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tab bar of effect groups. Tapping a tab highlights it and scrolls the effect strip to that
     * group's first item, matched by name.
     */
    public class EffectListGroupAdapter extends RecyclerView.Adapter {
        public List<ArtCutEffectResGroup> groups;

        private int curSelIndex = 0;

        public int getCurSelIndex() {
            return curSelIndex;
        }

        /**
         * Rebinds every tab, because both the old and the new selection need restyling.
         */
        public void setCurSelIndex(int curSelIndex) {
            this.curSelIndex = curSelIndex;
            notifyItemRangeChanged(0, getItemCount());
        }

        public EffectListGroupAdapter(Context context, List<ArtCutEffectResGroup> groups) {
            this.groups = groups;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ArtPasteActivity.EffectListGroupAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_cuttop_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // Positions outside the list or null groups keep whatever the recycled view showed.
            if (position >= groups.size() || groups.get(position) == null) {
                return;
            }
            ArtPasteActivity.EffectListGroupAdapter.ViewHolder viewHolder = (ArtPasteActivity.EffectListGroupAdapter.ViewHolder) holder;
            viewHolder.titleText.setText(groups.get(position).getName());

            // Selected tab: 19sp white text with the marker icon. Other tabs: 14sp grey text with
            // no icon.
            if (curSelIndex == position) {
                viewHolder.titleText.setTextSize(19);
                viewHolder.titleText.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.selectIcon.setVisibility(View.VISIBLE);

            } else {
                viewHolder.titleText.setTextSize(14);
                viewHolder.titleText.setTextColor(Color.parseColor("#c4c7d5"));
                viewHolder.selectIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            if (groups != null && groups.size() > 0) {
                return groups.size();
            }
            return 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {


            public TextView titleText;
            public View selectIcon;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.txt_main);
                selectIcon = itemView.findViewById(R.id.cut_g_icon);
                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can be -1 when the holder is not bound. The
                        // groups.get below then throws inside the try, so the strip does not
                        // scroll.
                        final int position = ViewHolder.this.getAdapterPosition();
                        curSelIndex = position;
                        notifyItemRangeChanged(0, getItemCount());
                        // Scrolls to the first item of the tapped group, found by its name
                        int itemIndex = 0;
                        try {
                            for (int i = 0; i < effectResList.size(); i++) {
                                if (groups.get(position).getName().equals(effectResList.get(i).getGname())) {
                                    itemIndex = i;
                                    break;
                                }
                            }
                            ScreenInfoUtil.dip2px(ArtPasteActivity.this, 95);
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                            // Offset 0 puts the group's first item at the strip's left edge.
                            linearLayoutManager.scrollToPositionWithOffset(itemIndex, 0);
                            linearLayoutManager.setStackFromEnd(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }

    }

    /**
     * Adapter for the effect strip. selectIdx marks the selected item, and each holder shows its
     * own download progress and starts downloads for missing content.
     */
    public class ListAdapter extends RecyclerView.Adapter {
        /**
         * selectIdx is the highlighted position; preIdx keeps the previous one so both can be
         * redrawn.
         */
        private int selectIdx = -1;
        private int preIdx = -1;

        /**
         * Moves the highlight to pos and redraws the old and new items. Positions outside
         * 0..count-1 are ignored.
         */
        public void notifyList(int pos) {
            if (pos >= 0 && pos < getItemCount()) {
                preIdx = selectIdx;
                selectIdx = pos;
                notifyItemChanged(preIdx);
                notifyItemChanged(selectIdx);
            }
        }

        private Context mContext;
        private List<ArtCutEffectRes> effects;
        private EffectItemClickLinstener mEffectItemClickLinstener;

        public ListAdapter(Context activity, List<ArtCutEffectRes> filters, int initialSel) {
            mContext = activity;
            effects = filters;
            selectIdx = initialSel;
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof ArtPasteActivity.ListAdapter.MyViewHolder) {
                ArtPasteActivity.ListAdapter.MyViewHolder myViewHolder = (ArtPasteActivity.ListAdapter.MyViewHolder) holder;
            }
        }

        @Override
        public int getItemCount() {
            return effects == null ? 0 : effects.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 0;
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder polyHolder, int position) {
            if (polyHolder instanceof ArtPasteActivity.ListAdapter.MyViewHolder) {
                ArtPasteActivity.ListAdapter.MyViewHolder holder = (ArtPasteActivity.ListAdapter.MyViewHolder) polyHolder;
                holder.setData(position);
                ArtMultipleTaskUtil.getInstance().configCallback(holder.downloadCallback, effects.get(position).getZipUrl());
                boolean isResExit = ArtPasteActivity.this.isResDownloading(effects.get(position));
                if (isResExit){
                    holder.progressContainer.setVisibility(View.VISIBLE);
                }else {
                    holder.progressContainer.setVisibility(View.GONE);
                }
                // Highlight and overlay follow selectIdx, so notifyList and taps only have to
                // rebind the affected rows.
                holder.itemView.setSelected(selectIdx == position);
                if (selectIdx == position) {
                    holder.select_alpha.setVisibility(View.VISIBLE);
                } else {
                    holder.select_alpha.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ArtPasteActivity.ListAdapter.MyViewHolder myViewHolder;
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(mContext).inflate(R.layout.art_item_cut_view_item_none, parent, false);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.art_item_cutout_view_item, parent, false);
            }
            myViewHolder = new ArtPasteActivity.ListAdapter.MyViewHolder(view);
            return myViewHolder;
        }

        public void setEffectItemClickLinstener(EffectItemClickLinstener mEffectItemClickLinstener) {
            this.mEffectItemClickLinstener = mEffectItemClickLinstener;
        }

        /**
         * Row view for one effect. Its download callback is per holder, and a rebind points it at
         * a new URL.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView img;
            private TextView name;
            private FrameLayout root;
            private FrameLayout root_con;
            private View select_logo;
            private View progressContainer;
            private ArtCircularProgressView progressView;
            /**
             * Tracks a download started from this row; it updates both the row's ring and the
             * shared saveView overlay.
             */
            private ArtTaskCallback downloadCallback= new ArtTaskCallback(){
                @Override
                public void start() {
                    if(progressContainer.getVisibility()==View.GONE){
                        progressContainer.setVisibility(View.VISIBLE);
                    }
                    notifyItemChanged(getAdapterPosition());
                    if (saveView != null) saveView.startSave();
                }

                @Override
                public void progress(int currentBytes, int performance) {
                    if(progressContainer.getVisibility()==View.GONE){
                        progressContainer.setVisibility(View.VISIBLE);
                    }
                    // The ring takes a 0..1 fraction and saveView takes a percent: 300 of 1200
                    // bytes gives 0.25 and 25.
                    progressView.setProgress(currentBytes / (float) performance);
                    if (saveView != null)
                        saveView.setProgress((int) (currentBytes * 100 / performance));

                }

                @Override
                public void failed() {
                    if (saveView != null) saveView.goneMethod();
                    notifyItemChanged(getAdapterPosition());
                }

                @Override
                public void down() {
                    // Applies whatever is selected when the download ends, not necessarily the row
                    // that started it.
                    mCutPos = selectIdx;
                    currentRes = effectResList.get(mCutPos);
                    itemReally();
                    if (saveView != null) saveView.goneMethod();
                    notifyItemChanged(getAdapterPosition());
                }
            };
            private ImageView select_alpha;

            public MyViewHolder(View itemView) {
                super(itemView);
                root = (FrameLayout) itemView.findViewById(R.id.root);
                root_con = (FrameLayout) itemView.findViewById(R.id.root_con);
                select_logo = itemView.findViewById(R.id.select_logo);
                img = (ImageView) itemView.findViewById(R.id.img);
                name = (TextView) itemView.findViewById(R.id.name);
                progressContainer=(View)itemView.findViewById(R.id.progressContainer);
                progressView = (ArtCircularProgressView) itemView.findViewById(R.id.progress);
                select_alpha = (ImageView) itemView.findViewById(R.id.select_alpha);
            }

            /**
             * Binds the icon and click handling for one position. Background and the "noneresrabs"
             * entry use built-in drawables; other icons load from their URL, as a GIF when the URL
             * ends in ".gif" (case-sensitive) and as a bitmap otherwise.
             */
            public void setData(final int position) {
                try {
                    // Hidden by default; onBindViewHolder shows it again while a download for this
                    // item runs.
                    progressContainer.setVisibility(View.GONE);
                    ArtCutEffectRes res = effects.get(position);
                    int iconWidth = ScreenInfoUtil.dip2px(mContext, 85);
                    int iconWidth_normal = ScreenInfoUtil.dip2px(mContext, 45);
                    int itemHeight = ScreenInfoUtil.dip2px(mContext, 85);
                    if (res.getUniqueId().equals("addresrabsd")) {
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(iconWidth_normal, itemHeight);
                        Glide.with(mContext).load(R.drawable.poste_item_add_icon).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(img);
                    } else if (res.getUniqueId().equals("noneresrabs")) {
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(iconWidth_normal, itemHeight);
                        Glide.with(mContext).load(R.drawable.poste_item_none_icon).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(img);
                    } else if (res.getIconUrl().endsWith(".gif")) {
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(iconWidth, itemHeight);
                        Glide.with(mContext).asGif().load(res.getIconUrl()).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(img);
                    } else {
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(iconWidth, itemHeight);
                        Glide.with(mContext).asBitmap().load(res.getIconUrl()).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(img);
                    }
                    // The listener keeps the bound position, which stays valid until the next
                    // rebind.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ArtCutEffectRes temp = effects.get(position);
                            if (temp == null) {
                                return;
                            }
                            // Taps on an item whose zip is downloading are ignored.
                            if(isResDownloading(temp)){
                                return;
                            }
                            if (temp.isContentExits(img.getContext())) {
                                // Re-tapping the selected item does nothing, except for
                                // Background, which opens the picker again on every tap.
                                if (position == selectIdx && !TextUtils.equals("addresrabsd", temp.getUniqueId())) {
                                    return;
                                }
                                // The activity applies the effect first; the highlight moves
                                // afterwards.
                                if (mEffectItemClickLinstener != null) {
                                    mEffectItemClickLinstener.onItemClicked(position);
                                }
                                if (position >= 0 && position < effects.size()) {
                                    preIdx = selectIdx;
                                    selectIdx = position;
                                    notifyItemChanged(preIdx);
                                    notifyItemChanged(selectIdx);
                                }
                                if (getOuterAdapter().getOuterActivity().contentList != null) {
                                    // scroolSpace is left - screenW/2 + width/2, the distance from
                                    // the item's centre to half the screen width. Example: screenW
                                    // 1080, left 700, width 240 gives 700 - 540 + 120 = 280, so
                                    // the strip scrolls 280 px right.
                                    float scrollBy = itemView.getLeft() - screenW / 2f;
                                    float itemCenter = itemView.getWidth() / 2f;
                                    int scroolSpace = (int) (itemCenter + scrollBy);
                                    contentList.smoothScrollBy(scroolSpace, 0);
                                }
                            } else {
                                // Missing content: select and centre the item now, then download
                                // with this row's callback, whose down() applies it.
                                if (position >= 0 && position < effects.size()) {
                                    preIdx = selectIdx;
                                    selectIdx = position;
                                    notifyItemChanged(preIdx);
                                    notifyItemChanged(selectIdx);
                                }
                                if (getOuterAdapter().getOuterActivity().contentList != null) {
                                    float scrollBy = itemView.getLeft() - screenW / 2f;
                                    float itemCenter = itemView.getWidth() / 2f;
                                    int scroolSpace = (int) (itemCenter + scrollBy);
                                    contentList.smoothScrollBy(scroolSpace, 0);
                                }
                                final String tmpPath = FileConfig.addFileSearator(FileConfig.getCutEffectPath(ArtPasteActivity.this)) + temp.getResName();
                                boolean isremote = (temp.getResType() == ArtWBEffectResType.ONLINE) ? true : false;
                                String dataFileUnLzmPath = FileConfig.getCutEffectResDataPath(ArtPasteActivity.this, temp);
                                ArtMultipleTaskUtil.getInstance().startZipTask(isremote, img.getContext(), temp.getZipUrl(), tmpPath + ".tmp", tmpPath + ".zip", dataFileUnLzmPath, downloadCallback);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Glide.with(mContext).clear(img);
                    img.setImageDrawable(null);
                }
            }

            final ListAdapter getOuterAdapter() {
                return ListAdapter.this;
            }
        }

        final ArtPasteActivity getOuterActivity() {
            return ArtPasteActivity.this;
        }

    }

    /**
     * Called with the tapped position when an item whose content exists is chosen.
     */
    public interface EffectItemClickLinstener {
        void onItemClicked(int pos);
    }

    /**
     * Reads the current resource's config file, stores it in configJson, and rebuilds the effect
     * view from its "type", "view", "width" and "height". A missing file returns quietly and
     * leaves the old view. A parse or key error is printed, and the old view stays when the keys
     * are missing.
     */
    public void loadEffectConfig() {
        String unzipPath = FileConfig.getCutEffectResDataPath(ArtPasteActivity.this, currentRes);
        String configFileName = FileConfig.getCutEffectResConfigFilePathName(ArtPasteActivity.this, currentRes);
        File configFile = new File(configFileName);
        if (!configFile.exists()) {
            return;
        }
        try {
            InputStreamReader input = new InputStreamReader(new FileInputStream(configFile.getAbsolutePath()));
            BufferedReader output = new BufferedReader(input);

            StringBuilder builder = new StringBuilder();
            String rd = null;

            // Lines are joined with no separator; JSON treats the lost line breaks between tokens
            // as whitespace.
            while ((rd = output.readLine()) != null) {
                builder.append(rd);
            }
            output.close();
            input.close();
            String result = builder.toString();
            configJson = new JSONObject(result);
            if (configJson != null) {
                String type;
                try {
                    type = configJson.getString("type");
                    // "view" is passed on as a raw string for the view's configFromJson; width and
                    // height set the container's aspect ratio.
                    initType(type, unzipPath, configJson.getString("view"), configJson.getInt("width"), configJson.getInt("height"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the effect view. width x height is fitted into the screen width by the screen
     * height minus 250dp, keeping the aspect ratio. Example: a 1080x2340 screen at density 3
     * leaves 1590 px of height; a 1080x1920 config gives scale min(1.0, 0.828) ≈ 0.828, so the
     * view is about 894x1590, centred.
     */
    private void initType(String type, String resDataPath, String configStr, int width, int height) {
        if (mainViewContainer.getChildCount() > 0) {
            mainViewContainer.removeAllViews();
        }
        int sw = ScreenInfoUtil.screenWidth(this);
        int sh = ScreenInfoUtil.screenHeight(this) - ScreenInfoUtil.dip2px(this, 250);
        float scale = Math.min(sw / (float) width, sh / (float) height);
        int w = (int) (width * scale);
        int h = (int) (height * scale);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.gravity = Gravity.CENTER;


        // The old view is destroyed before a new one takes its place; errors during that are
        // ignored.
        try {
            if (mainView != null) mainView.onDestroy();
        } catch (Exception e) {
        }
        // Four type strings map to four view classes.
        if (TextUtils.equals(type, "paste")) {
            mainView = new ArtPasteView(this);
        } else if (TextUtils.equals(type, "fore_back_filter")) {
            mainView = new ArtBackForeWithFilterView(this);
        } else if (TextUtils.equals(type, "stuff_body")) {
            mainView = new ArtStuffBodyView(this);
        } else if (TextUtils.equals(type, "fore_back_video")) {
            // VideoEfView takes height before width.
            mainView = new VideoEfView(this, params.height, params.width);
        }
        if (mainView == null) return;
        RectF initRect = null;
        if (personRect != null) {
            initRect = new RectF(personRect.getLeft(), personRect.getTop(),
                    personRect.getRight(), personRect.getBottom());
        }
        // Config first, then the body with the optional subject rect, then attachment to the
        // container at the fitted size.
        mainView.configFromJson(resDataPath, configStr);
        mainView.setBody(cutoutBitmap, initRect);
        mainViewContainer.addView((View) mainView, params);
    }

    /**
     * Download state is looked up by zip URL; a null resource counts as not downloading.
     */
    private boolean isResDownloading(ArtCutEffectRes res) {
        return res != null && ArtMultipleTaskUtil.getInstance().isTaskDownloading(res.getZipUrl());
    }

    /**
     * Sets a 300 ms fade on the container: alpha 0 to 1 for a view being added, 1 to 0 for one
     * being removed.
     */
    private void configContainerAni() {
        if (mainViewContainer == null) {
            mainViewContainer = (FrameLayout) this.findViewById(R.id.mainView_container);
        }
        if (mainViewContainer == null) return;
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(300);

        PropertyValuesHolder pvhAdd = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(this, pvhAdd);
        transition.setAnimator(LayoutTransition.APPEARING, animator);

        PropertyValuesHolder pvhRemove = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        animator = ObjectAnimator.ofPropertyValuesHolder(this, pvhRemove);
        transition.setAnimator(LayoutTransition.DISAPPEARING, animator);
        mainViewContainer.setLayoutTransition(transition);
    }

    /**
     * Removes any dialog still held, through a back-stack transaction, and then shows a new
     * "processing" dialog under the tag "process". Errors are swallowed.
     */
    public void showProcessDialog() {
        try {
            if (processDialog != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (transaction != null) {
                    transaction.remove(processDialog);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                processDialog = null;
            }
            if (processDialog == null) {
                processDialog = new ProcessDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("text", getResources().getString(R.string.dlg_processing));
                processDialog.setArguments(bundle);
            }
            processDialog.show(getSupportFragmentManager(), "process");
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the processing dialog, allowing state loss, removes its fragment and clears the
     * field. Errors are swallowed.
     */
    public void dismissProcessDialog() {
        try {
            if (processDialog != null) {
                try {
                    processDialog.dismissAllowingStateLoss();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (processDialog != null && transaction != null) {
                        transaction.remove(processDialog);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    processDialog = null;

                } catch (Exception e) {
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Set when a save opens the share screen; cleared in onResume so the next save can open it
     * again.
     */
    public boolean shareStarted = false;

    @Override
    public void onPause() {
        super.onPause();
        if (mainView != null) {
            mainView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        shareStarted = false;
        if (mainView != null) {
            mainView.onResume();
        }
    }

    /**
     * Records a share with ArtRateAgent, then recomputes showRate; both save paths check it to
     * skip the interstitial.
     */
    private void setupShareRateDialogInit(){
        ArtRateAgent.setInShareCount(ArtPasteActivity.this);
        ArtRateAgent.showRate = ArtRateAgent.isShowRate(ArtPasteActivity.this);
    }
}
