/*
 * Shows a cartoon or sketch render of the user's body photo inside an effect view and lets the
 * user browse, download, randomize and save effects. onCreate builds effectList in three steps:
 * the locally stored effects, then entries of the starting effect's type from the effect groups
 * after the first, then a user-background entry inserted at index 0. It also builds groupList, the
 * top tab strip and the bottom effect strip. Picking an effect by tap, random button or finished
 * download sets mCutPos and currentRes, then goes itemReally → loadConfig → initType, which
 * replaces mainView with a view built from the effect's config file. The top OK button renders
 * mainView (or records video) and opens ArtShareActivity. The adapters, download callbacks and
 * scroll listener all share mCutPos, currentRes, scrollOffset and saveView.
 */
package com.quaverel.videomaker.cutouteffect.comic;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.quaverel.videomaker.cutouteffect.ArtCircularProgressView;
import com.quaverel.videomaker.cutouteffect.ArtCutOutPhotoSelector;
import com.quaverel.videomaker.cutouteffect.ArtCutOutWrap;
import com.quaverel.videomaker.cutouteffect.ArtCutoutEffectLibData;
import com.quaverel.videomaker.cutouteffect.ArtIEffect;
import com.quaverel.videomaker.cutouteffect.ArtPasteView;
import com.quaverel.videomaker.cutouteffect.backfore.ArtBackForeWithFilterView;
import com.quaverel.videomaker.cutouteffect.cutout.ArtCutoutPicRect;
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
 * The nested adapters are inner classes and read and write the activity's fields directly, such as
 * mCutPos, currentRes, effectList, contentList and saveView.
 */
public class ArtCartoonShowActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Current effect view, replaced on each initType call; the previous one gets onDestroy first,
     * and the activity forwards onPause, onResume and onDestroy to it.
     */
    private ArtIEffect mainView;
    public FrameLayout containerView;
    public ImageView noCutoutView;
    /**
     * Starts as ArtCutOutWrap.cartoon; initType swaps in a masked copy for cutout effects
     * (resIsCutout 1) and the plain cartoon for non-cutout ones (resIsCutout 0).
     */
    public Bitmap cartoonBitmap;
    /**
     * Last config parsed by loadConfig; getSaveBitmap reads its "width" when rendering a cutout
     * effect.
     */
    public JSONObject configJson;
    //数据
    public ArtCutEffect cutEffect;
    /**
     * The same list instance is handed to ListAdapter, so indexes here and in the bottom strip
     * always agree; index 0 is the user-background entry from initTwoLocal.
     */
    public List<ArtCutEffectRes> effectList = new ArrayList<>();
    /**
     * Holds only groups whose type equals the starting effect's type ("cartoonA" or "sketchA");
     * with any other starting type it stays empty.
     */
    public List<ArtCutEffectResGroup> groupList = null;
    /**
     * Fixed at the effect passed in; its type decides which effects and groups are added, even
     * after the user picks others.
     */
    public ArtCutEffectRes initialRes;
    public ArtCutEffectRes currentRes;
    /**
     * Index into effectList of the effect currently applied.
     */
    private int mCutPos = 0;
    /**
     * Last index chosen by randomRes, always from 1 to size-1, so the user-background entry at 0
     * is never picked; callback1 reads it when its download ends.
     */
    private int randomIndex = 1;
    /**
     * Body bounds passed from the previous screen; initType turns it into a RectF for setBody.
     */
    public ArtCutoutPicRect personRect;
    /**
     * When false, getForeResultBitmap draws no mask, so the "masked" result is just a copy of the
     * source.
     */
    public boolean hasMask;
    //下载和解压用的
    private ArtCutResProgressView saveView;
    /**
     * Download callback used only by randomRes. On completion it selects randomIndex and makes
     * that entry currentRes.
     */
    private ArtTaskCallback callback1 = new ArtTaskCallback() {

        @Override
        public void start() {
            if (saveView != null) {
                saveView.startSave();
            }
        }

        @Override
        public void down() {
            try {
                // Reads randomIndex at completion time, so if another random pick happened
                // meanwhile, the latest pick is the one applied.
                mCutPos = randomIndex;
                currentRes = effectList.get(mCutPos);
                if (contentList != null) {
                    contentList.scrollToPosition(mCutPos);
                }
                if (listAdapter != null) {
                    listAdapter.notifyList(mCutPos);
                }
            } catch (Exception e) {

            }
            // Runs outside the try, so even if the lookup above throws, the effect held in
            // currentRes is still applied.
            itemReally();
            if (saveView != null) {
                saveView.goneMethod();
            }
        }

        @Override
        public void failed() {
            if (saveView != null) {
                saveView.goneMethod();
            }
        }

        @Override
        public void progress(int cur, int total) {
            // Integer percent: 3 of 8 parts gives 300 / 8 = 37.
            if (saveView != null) {
                saveView.setProgress(cur * 100 / total);
            }
        }

    };
    /**
     * Receives the "editor_banner" ad loaded at the end of onCreate.
     */
    public FrameLayout bannerContainer;
    //view
    private RecyclerView recyclerViewTop;
    /**
     * Top strip of group names; its selection follows scrolling of the bottom strip.
     */
    private EffectListGroupAdapter mTopAdapter;
    public RecyclerView contentList;
    public ListAdapter listAdapter;
    //顶部
    private int mGroupPos = 0;
    //scroll偏移
    public int scrollOffset = 0;
    /**
     * Kept so the scroll listener can ask for the first fully visible item.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Screen width in pixels, used to center a tapped item in the bottom strip.
     */
    private int screenW;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.art_activity_cartoon_show);

        // Extras read below: "effect_res" (starting effect), "person_rect" (body bounds) and
        // "hasMask".
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        currentRes = (ArtCutEffectRes) intent.getSerializableExtra("effect_res");
        initialRes = currentRes;
        personRect = (ArtCutoutPicRect) intent.getSerializableExtra("person_rect");
        hasMask = intent.getBooleanExtra("hasMask", false);
        // Without a starting effect there is nothing to show, so the screen closes.
        if (currentRes == null) {
            finish();
            return;
        }
        // The shared effect library must already be loaded; without it the screen closes.
        cutEffect = ArtCutoutEffectLibData.getInstance().getCutEffect();
        if (cutEffect == null) {
            finish();
            return;
        }
        // Local effects come first; the loop below appends downloadable ones after them.
        effectList.addAll(ArtCutoutEffectLibData.getInstance().getEffectsLocal());
        if (currentRes != null && cutEffect != null) {
            try {
                // Lists from index 1 onward are scanned; only entries whose type matches the
                // starting effect's type are added, in list order.
                if (cutEffect.size() > 1) {
                    for (int i = 1; i < cutEffect.size(); i++) {
                        for (int k = 0; k < cutEffect.getCutResList(i).size(); k++) {
                            if ("cartoonA".equals(initialRes.getType())) {
                                if ("cartoonA".equals(((ArtCutEffectRes) cutEffect.getCutResList(i).get(k)).getType())) {
                                    effectList.add((ArtCutEffectRes) cutEffect.getCutResList(i).get(k));
                                }
                            } else if ("sketchA".equals(initialRes.getType())) {
                                if ("sketchA".equals(((ArtCutEffectRes) cutEffect.getCutResList(i).get(k)).getType())) {
                                    effectList.add((ArtCutEffectRes) cutEffect.getCutResList(i).get(k));
                                }
                            }
                        }
                    }
                }
                // Inserts the user-background entry at index 0, shifting every other entry by one,
                // so the starting position must be looked up after this call.
                initTwoLocal();
                // -1 means the starting effect is not in the built list, so the screen closes
                // instead of showing a wrong selection.
                mCutPos = getEffectPosByRes(currentRes);
                if (mCutPos < 0) {
                    finish();
                    return;
                }
            } catch (Exception e) {
                finish();
                return;
            }
        }
        //初始化大图
        cartoonBitmap = ArtCutOutWrap.cartoon;
        // The rendered body bitmap is the base of every effect; without a usable one the screen
        // closes.
        if (cartoonBitmap == null || cartoonBitmap.isRecycled()) {
            finish();
            return;
        }
        // Writes a copy of the body bitmap to disk in the background before any effect view is
        // built.
        saveTmp();
        screenW = ScreenInfoUtil.screenWidth(this);
        //Top ui
        recyclerViewTop = findViewById(R.id.cartoon_recyclerview_top);
        //底部的列表
        contentList = findViewById(R.id.cartoon_content_list);
        containerView = findViewById(R.id.cartoonView_container);
        noCutoutView = findViewById(R.id.cartoonView_nocutout);
        // Sets up fades for the effect view that initType swaps into the container.
        configContainerAni();
        findViewById(R.id.top_back_container).setOnClickListener(this);
        findViewById(R.id.top_ok_container).setOnClickListener(this);
        // Builds the first mainView for the starting effect before the lists are set up.
        loadConfig();
        //top
        try {
            // Filled by the same type rule as effectList, but over every group including the
            // first.
            groupList = new ArrayList<>();
            if (cutEffect.getResGroups() != null && cutEffect.getResGroups().size() >= 1) {
                for (int i = 0; i < cutEffect.getResGroups().size(); i++) {
                    if ("cartoonA".equals(initialRes.getType())) {
                        if ("cartoonA".equals(cutEffect.getGroup(i).getType())) {
                            groupList.add(cutEffect.getGroup(i));
                        }
                    } else if ("sketchA".equals(initialRes.getType())) {
                        if ("sketchA".equals(cutEffect.getGroup(i).getType())) {
                            groupList.add(cutEffect.getGroup(i));
                        }
                    }
                }
                if (groupList == null) {
                    finish();
                    return;
                }
            }
            // The starting tab is the one named like the starting effect's group.
            for (int i = 0; i < groupList.size(); i++) {
                // Exact name match; if no group matches, the first tab stays selected.
                if (groupList.get(i).getName().equals(currentRes.getGname())) {
                    mGroupPos = i;
                    break;
                }
            }
            mTopAdapter = new EffectListGroupAdapter(this, groupList);
            recyclerViewTop.setAdapter(mTopAdapter);
            recyclerViewTop.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // Also rebinds every tab so the highlight is drawn.
            mTopAdapter.setCurSelIndex(mGroupPos);
            recyclerViewTop.scrollToPosition(mGroupPos);
            // Without an item animator, the full rebind from setCurSelIndex redraws tabs in place
            // instead of cross-fading them.
            recyclerViewTop.setItemAnimator(null);
            //content
            listAdapter = new ListAdapter(this, effectList, mCutPos);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            contentList.setLayoutManager(layoutManager);
            // Adds 5dp on both sides of each item and 10dp at the outer edge of the first and
            // last; at density 3 that is 15px between neighbours' edges and 30px at the ends.
            contentList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int items = ScreenInfoUtil.dip2px(ArtCartoonShowActivity.this, 5);
                    outRect.left = items;
                    outRect.top = 0;
                    outRect.right = items;
                    outRect.bottom = 0;
                    final int childAdapterPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                    if (childAdapterPosition == 0) {
                        outRect.left = items * 2;
                    }
                    if (childAdapterPosition == contentList.getLayoutManager().getItemCount() - 1) {
                        outRect.right = items * 2;
                    }
                }
            });
            contentList.setAdapter(listAdapter);
            // A tap from the adapter only reaches here when the item's content already exists on
            // disk.
            listAdapter.setEffectItemClickLinstener(new EffectItemClickLinstener() {
                @Override
                public void onItemClicked(int position) {
                    try {
                        mCutPos = position;
                        currentRes = effectList.get(mCutPos);
                        itemReally();
                    } catch (Exception e) {

                    }
                }
            });
            contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }


                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Running horizontal scroll total, seeded with an estimate below and used by
                    // the tab click handler to compute a relative scroll.
                    scrollOffset += dx;
                    // Returns -1 when no item is fully visible; the lookup then throws and the
                    // catch leaves the tab unchanged.
                    int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    try {
                        ArtCutEffectRes ares = effectList.get(firstPosition);
                        int group = 0;
                        // Maps the first fully visible item to the tab whose name equals its group
                        // name; no match selects tab 0.
                        for (int i = 0; i < groupList.size(); i++) {
                            if (ares.getGname().equals(groupList.get(i).getName())) {
                                group = i;
                                break;
                            }
                        }
                        mTopAdapter.setCurSelIndex(group);
                        recyclerViewTop.scrollToPosition(group);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Brings the starting item into view.
            contentList.scrollToPosition(mCutPos);
            // Estimates the scroll already done as 95dp per item: at density 2 and position 4 that
            // is 190 * 4 = 760px.
            scrollOffset = ScreenInfoUtil.dip2px(this, 95) * mCutPos;

        } catch (Exception e) {
            finish();
        }
        findViewById(R.id.cartoon_post_manual_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Random button: picks and applies a random effect, downloading it first if
                // needed.
                randomRes();
            }
        });
        ArtEventUtils.pointItemEvent(this, "MainPage", "MainPage", "show");
        ArtEventUtils.fireBaseEvent("cartoon_show");
        saveView = findViewById(R.id.save_view_cut);
        bannerContainer = findViewById(R.id.fl_banner);
        // Loads a banner into the bottom container and may show an entry interstitial, depending
        // on IntAdConfig.checkEnterRate().
        BannerAdQueueload bannerAdQueueload = new BannerAdQueueload("editor_banner", this, bannerContainer);
        bannerAdQueueload.loadAd();
        IntAdShowU.showIntAd(IntAdConfig.checkEnterRate(), "enter");

    }

    private void randomRes() {

        try {
            // All work runs in one try; any failure, such as nextInt(0) when the list has fewer
            // than two items, silently ends the tap.
            ArtEventUtils.fireBaseEvent("cartoon_random_click");
            int total = effectList.size();
            // Range is 1..total-1: with 10 items nextInt(9) gives 0..8, plus 1 gives 1..9.
            randomIndex = (new Random().nextInt(total - 1)) + 1;
            ArtCutEffectRes res = effectList.get(randomIndex);
            //如果资源正在下载，不下载
            if (isResDownloading(res)) {
                return;
            }
            // Content already unpacked: selection, scroll and view are updated at once, with no
            // download and no analytics event.
            if (res.isContentExits(this)) {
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
                loadConfig();
            } else {
                // Download goes to <name>.tmp, is kept as <name>.zip and unpacked into the
                // effect's data folder, all under the cut-effect directory.
                String parentPath = FileConfig.getCutEffectPath(this);
                String zipDirPath = FileConfig.addFileSearator(parentPath);
                String tmpFilePathName = zipDirPath + res.getResName() + ".tmp";
                String zipFilePathName = zipDirPath + res.getResName() + ".zip";
                String unZipPath = FileConfig.getCutEffectResDataPath(this, res);
                // Only ONLINE effects are fetched remotely; other types are unpacked from a local
                // source by the same task.
                boolean isremote = res.getResType() == ArtWBEffectResType.ONLINE;
                // Selected first, as a tap does: a shown item's own callback then applies it too.
                if (listAdapter != null) {
                    listAdapter.notifyList(randomIndex);
                }
                // Completion goes to callback1, which applies randomIndex.
                ArtMultipleTaskUtil.getInstance().startZipTask(isremote, ArtCartoonShowActivity.this, res.getZipUrl(), tmpFilePathName, zipFilePathName, unZipPath, callback1);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Downloads are tracked by zip URL, so two effects sharing a URL count as one download.
     */
    private boolean isResDownloading(ArtCutEffectRes res) {
        if (res == null) {
            return false;
        }
        return ArtMultipleTaskUtil.getInstance().isTaskDownloading(res.getZipUrl());
    }

    /**
     * Matches on unique id and returns the first hit; returns -1 for a null effect, an empty list
     * or no match.
     */
    public int getEffectPosByRes(ArtCutEffectRes res) {
        if (res == null || effectList == null || effectList.size() == 0) {
            return -1;
        }
        for (int i = 0; i < effectList.size(); i++) {
            if (effectList.get(i).getUniqueId().equals(res.getUniqueId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Logs a click event named after the group with a "_new" or "_old" suffix, depending on
     * whether this is a first-open user.
     */
    private void itemReally() {
        if (ArtCutPasterApp.firstOpenUser) {
            ArtEventUtils.pointItemEvent(this, currentRes.getGname() + "_click_new", currentRes.getGname(), currentRes.getResName());
        } else {
            ArtEventUtils.pointItemEvent(this, currentRes.getGname() + "_click_old", currentRes.getGname(), currentRes.getResName());
        }

        // The user-background entry opens the photo picker instead of a config; its result comes
        // back under request code 5170 to onActivityResult.
        if (TextUtils.equals(currentRes.getUniqueId(), "addresrabsd")) {
            startActivityForResult(new Intent(this, ArtCutOutPhotoSelector.class).putExtra("MODE", true), 5170);
        } else {
            loadConfig();
        }
    }

    /**
     * Builds and sizes a new effect view for the given type and config, replacing whatever the
     * container held.
     */
    private void initType(String viewType, String sourcePath, String viewName, int viewW, int viewH) {
        if (containerView.getChildCount() > 0) {
            containerView.removeAllViews();
        }
        // Fits the view into the screen area above a 250dp bottom panel, keeping its aspect ratio:
        // on a 1080 x 2340 screen at density 3 the area is 1080 x 1590, so a 720 x 1280 config
        // gets scale min(1.5, 1.242) and becomes 894 x 1590.
        int screenW = ScreenInfoUtil.screenWidth(this);
        //屏幕高度减去底部的高度
        int screenH = ScreenInfoUtil.screenHeight(this) - ScreenInfoUtil.dip2px(this, 250);
        float scale = Math.min(screenW * 1.0f / viewW, screenH * 1.0f / viewH);
        int width = (int) (viewW * scale);
        int height = (int) (viewH * scale);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        try {
            // The old view is released before a new one is made; failures while releasing are
            // ignored.
            if (mainView != null) {
                mainView.onDestroy();
            }
        } catch (Exception e) {

        }
        // Four type strings are recognised: "paste", "fore_back_filter", "stuff_body" and
        // "fore_back_video".
        if (TextUtils.equals(viewType, "paste")) {
            mainView = new ArtPasteView(this);
        } else if (TextUtils.equals(viewType, "fore_back_filter")) {
            mainView = new ArtBackForeWithFilterView(this);
        } else if (TextUtils.equals(viewType, "stuff_body")) {
            mainView = new ArtStuffBodyView(this);
        } else if (TextUtils.equals(viewType, "fore_back_video")) {
            // The video view takes height before width.
            mainView = new VideoEfView(this, layoutParams.height, layoutParams.width);
        }
        if (mainView == null) {
            return;
        }
        //人物rect
        RectF personRectF = null;
        if (personRect != null) {
            personRectF = new RectF(personRect.getLeft(), personRect.getTop(), personRect.getRight(), personRect.getBottom());
        }
        // sourcePath is the effect's unpacked data folder; in the photo-background flow it is
        // empty and viewName carries inline JSON instead.
        mainView.configFromJson(sourcePath, viewName);
        // Cutout effects show the effect view with the masked body; non-cutout effects hide it and
        // show the raw cartoon in a plain ImageView. Other values leave cartoonBitmap and
        // visibility unchanged.
        if (currentRes.getResIsCutout() == 1) {
            containerView.setVisibility(View.VISIBLE);
            noCutoutView.setVisibility(View.GONE);
            cartoonBitmap = getForeResultBitmap(ArtCutOutWrap.cartoon, ArtCutOutWrap.maskBit);
        } else if (currentRes.getResIsCutout() == 0) {
            cartoonBitmap = ArtCutOutWrap.cartoon;
            containerView.setVisibility(View.GONE);
            noCutoutView.setVisibility(View.VISIBLE);
            cartoonBitmap = ArtCutOutWrap.cartoon;
            noCutoutView.setImageBitmap(cartoonBitmap);
        }
        // Skipped when masking failed and returned null.
        if (cartoonBitmap != null) {
            mainView.setBody(cartoonBitmap, personRectF);
        }
        // Added with the fitted size, centered by the layout gravity above.
        containerView.addView((View) mainView, layoutParams);

    }

    /**
     * Decodes the picked photo at most getImageQuality() pixels, then builds a "fore_back_filter"
     * view around it with an inline config.
     */
    private void configUserPath(Uri imgUri) {
        AsyncBitmapCropExecute.asyncBitmapCrop(ArtCartoonShowActivity.this, imgUri, getImageQuality(), new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                //根据尺寸配置
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                float wPer, hPer;
                // Both branches set 1.0, so only which key is written differs by orientation.
                if (w > h) {//横图
                    hPer = 1.0f;
                    wPer = 1.0f;
                } else {
                    wPer = 1.0f;
                    hPer = 1.0f;
                }
                // Landscape gives {"f_type":9,"h_percent":"1.0"}; portrait or square replaces the
                // key with "w_percent".
                String configFilePath = "{\"f_type\":" + 9 + ",\"h_percent\":\"" + hPer + "\"}";
                if (w <= h) {
                    configFilePath = "{\"f_type\":" + 9 + ",\"w_percent\":\"" + wPer + "\"}";
                }
                // The view is sized from the photo itself, so a 1200 x 800 photo gets a landscape
                // frame.
                initType("fore_back_filter", "", configFilePath, w, h);
                if (mainView instanceof ArtBackForeWithFilterView) {
                    ((ArtBackForeWithFilterView) mainView).setUserBg(bitmap);
                }
            }
        });
    }


    /**
     * Returns a bitmap the size of source, keeping source pixels only where the mask is opaque;
     * returns null on any exception, such as a null source.
     */
    public Bitmap getForeResultBitmap(Bitmap source, Bitmap mask) {
        try {
            Paint mPaint = new Paint();
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);
            // Draws into an offscreen layer so DST_IN affects only the source drawn here and not
            // the blank result beneath.
            int layerId = mCanvas.saveLayer(0, 0, mCanvas.getWidth(), mCanvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            mPaint.setXfermode(null);
            mCanvas.drawBitmap(source, new Matrix(), mPaint);
            // DST_IN keeps existing pixels scaled by the mask's alpha; the mask is drawn unscaled
            // at 0,0, so it should match source's size.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            if (hasMask) {
                mCanvas.drawBitmap(mask, new Matrix(), mPaint);
            }
            mPaint.setXfermode(null);
            mCanvas.restoreToCount(layerId);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks the decode size from the app memory class: 48MB or less gives 800; otherwise
     * sqrt(memClass * 0.05 / 4 * 1,000,000), capped at 1400. For example, 64 gives sqrt(800,000) ≈
     * 894 and 256 gives ≈ 1788, capped to 1400. If an exception occurs, the default 960 is
     * returned.
     */
    public int getImageQuality() {
        int minPhotoMemory = 960;
        try {
            int memClassMB = (int) (((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass());
            if (memClassMB <= 48) {
                return 800;
            }
            float f = 0.05f;
            float maxImageMemory = (float) ((memClassMB * f) / 4.0f * 1000000.0f);
            minPhotoMemory = (int) Math.sqrt(maxImageMemory);
            if (minPhotoMemory > 1400) {
                minPhotoMemory = 1400;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minPhotoMemory;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 21860 with OK refreshes the body from ArtCutOutWrap.cartoon, saves it again and
        // pushes it into the current view without rebuilding it.
        if (requestCode == 21860 && resultCode == RESULT_OK) {
            Bitmap cartoon = ArtCutOutWrap.cartoon;
            if (cartoon == null || cartoon.isRecycled()) {
                return;
            }
            cartoonBitmap = cartoon;
            saveTmp();
            if (mainView != null) {
                mainView.updateBodyContent(cartoonBitmap);
            }
        } else if (requestCode == 5170) {
            if (resultCode == RESULT_OK && data != null) {
                Uri imgUri = null;
                try {
                    imgUri = data.getParcelableExtra("uri");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (imgUri != null) {
                    configUserPath(imgUri);
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Back asks for confirmation before leaving.
            case R.id.top_back_container: {
                backIMpl();
                break;
            }
            // Save: records analytics and stores the effect in ArtCutPasterApp.shareRes, then
            // either records video or renders a bitmap.
            case R.id.top_ok_container: {
                //save
                ArtEventUtils.pointItemEvent(this, "MainPage", "MainPage", "next");
                ArtEventUtils.fireBaseEvent("cartoon_share");
                if (currentRes != null && !TextUtils.isEmpty(currentRes.getResName())) {
                    ArtCutPasterApp.shareRes = currentRes;
                    if (ArtCutPasterApp.firstOpenUser) {
                        ArtEventUtils.pointItemEvent(this, currentRes.getGname() + "_save_new", currentRes.getGname(), currentRes.getResName());
                    } else {
                        ArtEventUtils.pointItemEvent(this, currentRes.getGname() + "_save_old", currentRes.getGname(), currentRes.getResName());
                    }
                }
                // Decided before saving; when a rating prompt is due, the save interstitial is not
                // shown.
                ArtRateAgent.showRate = ArtRateAgent.isShowRate(this);
                //如果是视频，走视频流程
                if (mainView != null && mainView instanceof VideoEfView) {
                    VideoEfView videoEfView = (VideoEfView) mainView;
                    videoEfView.getBitmapResult(new VideoEfView.VideoResultProgressListener() {
                        @Override
                        public void onFinish(boolean finish, final int progress) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.video_save_progressBar).setVisibility(View.VISIBLE);
                                    RingProgressBar progressBar = findViewById(R.id.progress_bar_1);
                                    progressBar.setProgress(progress);
                                    // On completion the overlay hides and the share screen opens
                                    // with the video path.
                                    if (finish) {
                                        setupShareRateDialogInit();
                                        findViewById(R.id.video_save_progressBar).setVisibility(View.GONE);
                                        Intent intent = new Intent(ArtCartoonShowActivity.this, ArtShareActivity.class);
                                        intent.putExtra("keyShareVideoPath", ((VideoEfView) mainView).getVideoSavePath());
                                        intent.putExtra("key_share_video", true);
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                        if (!ArtRateAgent.showRate) {
                                            IntAdShowU.showSaveIntAd();
                                        }
                                    }
                                }
                            });
                        }
                    });
                    return;
                }
                if (mainView != null) {
                    // Null or recycled results from getSaveBitmap stop the save with a toast.
                    Bitmap saveBitmap = getSaveBitmap();
                    if (saveBitmap == null || saveBitmap.isRecycled()) {
                        Toast.makeText(this, "Save Failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        showProcessDialog();
                        if (currentRes != null) {
                            FirebaseAnalytics.getInstance(this)
                                    .logEvent("cutpaste_use_" + currentRes.getResName(), null);
                            ArtCutPasterApp.shareRes = currentRes;
                        }
                        // Saves as PNG; the callback receives the stored image's Uri.
                        ArtSaveToSDNew.saveImage(getApplicationContext(), saveBitmap, "Pcut",
                                Bitmap.CompressFormat.PNG, new SaveDoneListener() {
                                    @Override
                                    public void onSaveDone(Uri uri) {

                                        dismissProcessDialog();
                                        // Only the first completion per resume opens the share
                                        // screen; onResume clears the flag.
                                        if (shareDone) {
                                            return;
                                        }
                                        setupShareRateDialogInit();
                                        shareDone = true;
                                        Intent intent = new Intent(ArtCartoonShowActivity.this, ArtShareActivity.class);
                                        intent.putExtra("keyShareBmp", uri.toString());
                                        intent.putExtra("shareBmpWidth", saveBitmap.getWidth());
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                        if (!ArtRateAgent.showRate) {
                                            IntAdShowU.showSaveIntAd();
                                        }

                                    }

                                    @Override
                                    public void onSavingException(Exception e) {
                                        dismissProcessDialog();
                                        Toast.makeText(ArtCartoonShowActivity.this, "Save Failed", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * The screen closes only after the user confirms in the exit dialog.
     */
    private void backIMpl() {
        ArtExitDialog exitDialog = new ArtExitDialog(this, new ArtExitDialog.IExitDialog() {
            @Override
            public void exit() {
                ArtEventUtils.pointItemEvent(ArtCartoonShowActivity.this, "MainPage", "MainPage", "back");
                finish();
                ArtEventUtils.fireBaseEvent("cartoon_back");
            }
        });
        exitDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainView != null) {
            // Releases the effect view, then calls ArtSplashUtils.clean().
            mainView.onDestroy();
        }
        ArtSplashUtils.clean();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same confirmation as the top back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backIMpl();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Top strip of group names; a tap highlights the tab and scrolls the bottom strip to that
     * group's first effect.
     */
    public class EffectListGroupAdapter extends RecyclerView.Adapter {

        public List<ArtCutEffectResGroup> groups;
        private int curSelIndex = 0;

        public int getCurSelIndex() {
            return curSelIndex;
        }

        /**
         * Rebinds every tab, since both the old and new highlight must be redrawn.
         */
        public void setCurSelIndex(int curSelIndex) {
            this.curSelIndex = curSelIndex;
            notifyItemRangeChanged(0, getItemCount());
        }

        public EffectListGroupAdapter(Context context, List<ArtCutEffectResGroup> groups) {
            this.groups = groups;
        }

        @Override
        public int getItemCount() {
            if (groups == null || groups.size() <= 0)
                return 0;

            return groups.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder holderTop = (ViewHolder) holder;
            if (position < groups.size() && groups.get(position) != null) {
                holderTop.title.setText(groups.get(position).getName());
                // The selected tab is drawn at 19sp in white with its icon; others are 14sp in
                // grey without it.
                if (curSelIndex == position) {
                    holderTop.title.setTextSize(19.0f);
                    holderTop.title.setTextColor(Color.parseColor("#ffffff"));
                    holderTop.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    holderTop.title.setTextSize(14.0f);
                    holderTop.title.setTextColor(Color.parseColor("#c4c7d5"));
                    holderTop.selectIcon.setVisibility(View.GONE);
                }

            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_cuttop_item, parent, false);
            return new ViewHolder(view);
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public View selectIcon;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.txt_main);
                selectIcon = itemView.findViewById(R.id.cut_g_icon);
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = getAdapterPosition();
                        // The highlight changes right away; the bottom strip's scroll listener may
                        // move it again once the scroll lands.
                        curSelIndex = position;
                        notifyItemRangeChanged(0, getItemCount());
                        //scroll
                        try {
                            // The target is the first item of the tapped group, found by its name.
                            // Each item is taken as 95dp wide.
                            int postionRes = 0;
                            for (int i = 0; i < effectList.size(); i++) {
                                if (groupList.get(position).getName().equals(effectList.get(i).getGname())) {
                                    postionRes = i;
                                    break;
                                }
                            }
                            int w = ScreenInfoUtil.dip2px(ArtCartoonShowActivity.this, 95);
                            int scrollDis = postionRes * w;
                            // scrollBy is relative, so the estimated current offset is subtracted:
                            // target index 6 at 285px per item is 1710, minus an offset of 600
                            // scrolls by 1110; onScrolled then adds that to scrollOffset.
                            contentList.scrollBy(scrollDis - scrollOffset, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    /**
     * Bottom effect strip; tracks the selected index and the previous one so a selection change
     * rebinds just those two items.
     */
    public class ListAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private List<ArtCutEffectRes> effects;
        private int selectIdx = -1;
        private int preIdx = -1;

        public ListAdapter(Context context, List<ArtCutEffectRes> effects, int select) {
            this.mContext = context;
            this.effects = effects;
            this.selectIdx = select;
        }

        @Override
        public int getItemCount() {
            if (effects == null) {
                return 0;
            }
            return effects.size();
        }

        /**
         * Ignores indexes outside the list; otherwise moves the highlight from the old index to
         * the new one.
         */
        public void notifyList(int select) {
            if (select >= 0 && select < getItemCount()) {
                preIdx = selectIdx;
                selectIdx = select;
                notifyItemChanged(preIdx);
                notifyItemChanged(selectIdx);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.setData(position);
                // Hands this holder's callback to ArtMultipleTaskUtil under the item's zip URL, so
                // a running download can report to the holder now showing that item.
                ArtMultipleTaskUtil.getInstance().configCallback(myViewHolder.callback, effects.get(position).getZipUrl());
                //如果正在下载
                if (isResDownloading(effects.get(position))) {
                    myViewHolder.progressContainer.setVisibility(View.VISIBLE);
                } else {
                    myViewHolder.progressContainer.setVisibility(View.GONE);
                }
                // Both the view's selected state and the overlay image mark the selected item.
                holder.itemView.setSelected(selectIdx == position);
                if (selectIdx == position) {
                    myViewHolder.select_alpha.setVisibility(View.VISIBLE);
                } else {
                    myViewHolder.select_alpha.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            // Position 0 (the user-background entry) uses a separate layout; every other position
            // uses the regular one.
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(mContext).inflate(R.layout.art_item_cut_view_item_none, parent, false);
                    break;
                default:
                    view = LayoutInflater.from(mContext).inflate(R.layout.art_item_cutout_view_item, parent, false);
                    break;
            }

            return new MyViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case 0:
                    return 0;
                default:
                    return 1;
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private FrameLayout root;
            private View select_logo;
            private FrameLayout root_con;
            private ImageView img;
            private TextView name;
            private View progressContainer;
            private ArtCircularProgressView progressView;
            private ImageView select_alpha;

            public MyViewHolder(View view) {
                super(view);
                root = view.findViewById(R.id.root);
                root_con = view.findViewById(R.id.root_con);
                select_logo = view.findViewById(R.id.select_logo);
                //底部图片
                img = view.findViewById(R.id.img);
                //底部文字
                name = view.findViewById(R.id.name);
                //进度
                progressContainer = view.findViewById(R.id.progressContainer);
                //进度
                progressView = view.findViewById(R.id.progress);
                select_alpha = view.findViewById(R.id.select_alpha);
            }

            /**
             * Binds the icon and click handling for one position; the progress bar starts hidden,
             * and onBindViewHolder shows it again if the item is downloading.
             */
            public void setData(int position) {
                try {
                    progressContainer.setVisibility(View.GONE);
                    ArtCutEffectRes item = effects.get(position);
                    int cw = ScreenInfoUtil.dip2px(mContext, 85);
                    //add的宽度
                    int iw = ScreenInfoUtil.dip2px(mContext, 45);
                    int ch = ScreenInfoUtil.dip2px(mContext, 85);
                    // The two built-in ids use bundled drawables; other items load their icon URL,
                    // as an animated GIF when the URL ends in ".gif". Icons get 10px rounded
                    // corners.
                    if (item.getUniqueId().equals("addresrabsd")) {
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(iw, ch);
                        Glide.with(mContext).load(R.drawable.poste_item_add_icon).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(img);
                    } else if (item.getUniqueId().equals("noneresrabs")) {
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(iw, ch);
                        Glide.with(mContext).load(R.drawable.poste_item_none_icon).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(img);
                    } else {
                        if (item.getIconUrl().endsWith(".gif")) {
                            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(cw, ch);
                            Glide.with(mContext).asGif().load(item.getIconUrl()).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(img);
                        } else {
                            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(cw, ch);
                            Glide.with(mContext).asBitmap().load(item.getIconUrl()).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(img);
                        }

                    }
                    // Taps are ignored while the item downloads; otherwise the item is applied at
                    // once if its content exists, or else selected and downloaded.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArtCutEffectRes res = effects.get(position);
                            if (res == null) {
                                return;
                            }
                            if (isResDownloading(res)) {
                                return;
                            }
                            if (res != null && res.isContentExits(img.getContext())) {
                                // Tapping the selected item again does nothing, except the
                                // user-background entry, which reopens the photo picker each time.
                                if (position == selectIdx && !TextUtils.equals("addresrabsd", res.getUniqueId())) {//再次点击不会实行
                                    return;
                                }
                                // The activity applies the effect first; the highlight moves and
                                // the strip scrolls afterwards.
                                if (mEffectItemClickLinstener != null) {
                                    mEffectItemClickLinstener.onItemClicked(position);
                                }
                                if (position >= 0 && position < effects.size()) {
                                    preIdx = selectIdx;
                                    selectIdx = position;
                                    notifyItemChanged(preIdx);
                                    notifyItemChanged(selectIdx);
                                }
                                if (contentList != null) {
                                    // Scrolls so the item's center reaches the screen center: left
                                    // 700, width 255 on a 1080px screen gives 700 - 540 + 127.5 =
                                    // 287.5, so 287px to the right.
                                    float left = itemView.getLeft();
                                    float distance = screenW / 2.0f;
                                    left = left - distance;
                                    int disRes = (int) (left + itemView.getWidth() / 2.0f);
                                    contentList.smoothScrollBy(disRes, 0);
                                }
                            } else {
                                // Not yet on disk: the item is highlighted and centered now, and
                                // applied when the download completes.
                                if (position >= 0 && position < effects.size()) {
                                    preIdx = selectIdx;
                                    selectIdx = position;
                                    notifyItemChanged(preIdx);
                                    notifyItemChanged(selectIdx);
                                }
                                if (contentList != null) {
                                    float left = itemView.getLeft();
                                    float distance = screenW / 2.0f;
                                    left = left - distance;
                                    int disRes = (int) (left + itemView.getWidth() / 2.0f);
                                    contentList.smoothScrollBy(disRes, 0);
                                }
                                String cutPastEffectDirPath = FileConfig.addFileSearator(FileConfig.getCutEffectPath(ArtCartoonShowActivity.this));
                                String unzipPath = cutPastEffectDirPath + res.getResName();
                                String imageDownPath = unzipPath + ".tmp";
                                String imageLocalPath = unzipPath + ".zip";
                                String datanameAssetsPath = FileConfig.getCutEffectResDataPath(ArtCartoonShowActivity.this, res);
                                // Progress and completion go to this holder's callback.
                                ArtMultipleTaskUtil.getInstance().startZipTask(res.getResType() == ArtWBEffectResType.ONLINE, img.getContext(), res.getZipUrl(), imageDownPath, imageLocalPath, datanameAssetsPath, callback);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // If binding fails, any pending image load is cleared so a recycled view does
                    // not show another item's icon.
                    Glide.with(mContext).clear(img);
                    img.setImageDrawable(null);
                }

            }

            /**
             * Per-holder download callback; it updates both the item's own progress ring and the
             * shared saveView overlay.
             */
            private ArtTaskCallback callback = new ArtTaskCallback() {
                @Override
                public void start() {
                    if (progressContainer.getVisibility() == View.GONE)
                        progressContainer.setVisibility(View.VISIBLE);
                    // Rebinds the item so onBindViewHolder can show the downloading state.
                    ListAdapter.this.notifyItemChanged(getAdapterPosition());
                    if (saveView != null) {
                        saveView.startSave();
                    }
                }

                @Override
                public void down() {
                    // Applies whatever index is selected when the download ends, which may be a
                    // different item if the user tapped elsewhere meanwhile.
                    mCutPos = selectIdx;
                    currentRes = effectList.get(mCutPos);
                    itemReally();
                    if (saveView != null) {
                        saveView.goneMethod();
                    }
                    ListAdapter.this.notifyItemChanged(getAdapterPosition());
                }

                @Override
                public void failed() {
                    if (saveView != null) {
                        saveView.goneMethod();
                    }
                    ListAdapter.this.notifyItemChanged(getAdapterPosition());
                }

                @Override
                public void progress(int cur, int total) {
                    if (progressContainer.getVisibility() == View.GONE)
                        progressContainer.setVisibility(View.VISIBLE);
                    // The ring takes a 0..1 fraction, while saveView takes an integer percent.
                    progressView.setProgress(cur * 1.0f / total);
                    if (saveView != null) {
                        saveView.setProgress(cur * 100 / total);
                    }
                }
            };
        }

        /**
         * Set by onCreate; receives taps on items whose content already exists.
         */
        private EffectItemClickLinstener mEffectItemClickLinstener;

        public void setEffectItemClickLinstener(EffectItemClickLinstener ef) {
            this.mEffectItemClickLinstener = ef;
        }
    }

    /**
     * Receives the effectList position of a tapped item.
     */
    public interface EffectItemClickLinstener {
        void onItemClicked(int postion);
    }


    /**
     * Builds the user-background entry (id "addresrabsd", group "ASSETS", cutout 1), puts it at
     * index 0, and starts unpacking its bundled zip. The task gets no callback, so nothing waits
     * for it to finish.
     */
    private void initTwoLocal() {
        try {
            if (effectList == null) {
                effectList = new ArrayList<>();
            }
            String itemPath, itemText;
            ArtCutEffectRes _res;
            _res = new ArtCutEffectRes();
            _res.setResName("Background");
            _res.setGname("ASSETS");
            _res.setResType(ArtWBEffectResType.ASSETS);
            itemPath = "cut/User/data.zip";
            _res.setZipUrl(itemPath);
            _res.setResIsCutout(1);
            _res.setUniqueId("addresrabsd");
            itemText = "file:///android_asset/cut/User/add.png";
            _res.setImgUrl(itemText);
            effectList.add(0, _res);
            String cutPastEffectDirPath = FileConfig.addFileSearator(FileConfig.getCutEffectPath(this));
            // Paths are named after the entry's resource name "Background" inside the cut-effect
            // directory.
            String unzipPath = cutPastEffectDirPath + _res.getResName();
            String imageDownPath = unzipPath + ".tmp";
            String imageLocalPath = unzipPath + ".zip";
            String datanameAssetsPath = FileConfig.getCutEffectResDataPath(this, _res);
            ArtMultipleTaskUtil.getInstance().startZipTask(_res.getResType() == ArtWBEffectResType.ONLINE, this, _res.getZipUrl(), imageDownPath, imageLocalPath, datanameAssetsPath, null);

        } catch (Throwable ee) {
            ee.printStackTrace();

        }
    }

    /**
     * Reads the current effect's config file and rebuilds the effect view from it; a missing file
     * or missing key leaves the current view as it is.
     */
    public void loadConfig() {
        String cutPastEffectDirPath = FileConfig.addFileSearator(FileConfig.getCutEffectPath(this));
        String datanameAssetsPath = FileConfig.getCutEffectResDataPath(this, currentRes);
        String loacalConfigPath = FileConfig.getCutEffectResConfigFilePathName(this, currentRes);
        File configFile = new File(loacalConfigPath);
        if (configFile.exists()) {
            try {
                InputStreamReader reader = new InputStreamReader(new FileInputStream(configFile.getAbsolutePath()));
                BufferedReader buffer = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();
                String tempString;
                // Lines are joined without separators, which is fine for JSON.
                while ((tempString = buffer.readLine()) != null) {
                    sb.append(tempString);
                }
                buffer.close();
                reader.close();
                String assetJson = sb.toString();
                JSONObject configjson = new JSONObject(assetJson);
                // Stored before the keys are read, so configJson is updated even when initType is
                // skipped.
                configJson = configjson;
                if (configjson != null) {
                    try {
                        // "type" picks the view class, "view" names the view config, and
                        // "width"/"height" give its aspect ratio.
                        String type = configjson.getString("type");
                        String viewName = configjson.getString("view");
                        int width = configjson.getInt("width");
                        int height = configjson.getInt("height");
                        initType(type, datanameAssetsPath, viewName, width, height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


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
        // Returning from the share screen re-enables saving.
        shareDone = false;
        if (mainView != null) {
            mainView.onResume();
        }
    }


    /**
     * Returns the image to share: for cutout effects the effect view's render at the config width;
     * for non-cutout effects a copy of cartoonBitmap. Returns null for other values or on any
     * exception.
     */
    private Bitmap getSaveBitmap() {
        Bitmap result = null;
        try {
            if (currentRes.getResIsCutout() == 1) {
                if (mainView == null || cartoonBitmap == null || cartoonBitmap.isRecycled()) {
                    return null;
                }

                Bitmap _raw = mainView.saveBitmap(configJson.getInt("width"));
                // A result that is the same object as cartoonBitmap, null or recycled is refused,
                // and the save fails.
                if (_raw != cartoonBitmap && _raw != null && !_raw.isRecycled()) {
                    result = _raw;
                } else {
                    return null;
                }
            } else if (currentRes.getResIsCutout() == 0) {//如果是无效抠图，直接获得原图，做缩放
                Bitmap _cutresult = Bitmap.createBitmap(cartoonBitmap);
                if (_cutresult != null) {
                    int _w = _cutresult.getWidth();
                    int _h = _cutresult.getHeight();
                    Matrix _m = new Matrix();
                    // A scale of 1 keeps the size, so the result is the same size as
                    // cartoonBitmap.
                    _m.postScale(1, 1);
                    Bitmap _R = Bitmap.createBitmap(_cutresult, 0, 0, _w, _h, _m, true);
                    return _R;
                } else {
                    return cartoonBitmap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * File name that saveTmp writes in the external files folder.
     */
    public static final String TMP_FILE = "just.tmp";

    private void saveTmp() {
        try {
            if (cartoonBitmap == null || cartoonBitmap.isRecycled()) {
                return;
            }
            // Copied on the calling thread so the background task compresses its own bitmap,
            // unaffected if cartoonBitmap is later replaced or recycled.
            final Bitmap copy = cartoonBitmap.copy(Bitmap.Config.ARGB_8888, true);
            ArtAppExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Overwrites just.tmp in the app's external files folder, where the effect
                        // views reload a recycled body from. PNG ignores the quality value.
                        FileOutputStream out = new FileOutputStream(getExternalFilesDir(null).getAbsolutePath() + File.separator + TMP_FILE);
                        copy.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Set when the share screen is opened for a saved image; cleared in onResume.
     */
    public boolean shareDone = false;

    /**
     * Updates ArtRateAgent's share count and recomputes whether a rating prompt should show, which
     * decides whether the save interstitial is skipped.
     */
    private void setupShareRateDialogInit() {
        ArtRateAgent.setInShareCount(this);
        ArtRateAgent.showRate = ArtRateAgent.isShowRate(this);
    }

    public ProcessDialogFragment processDialog;

    /**
     * Removes any existing dialog in a transaction before showing a new one with the "processing"
     * text, so only one exists. Exceptions are ignored.
     */
    public void showProcessDialog() {
        try {
            if (null != processDialog) {
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                if (null != ft) {
                    ft.remove(processDialog);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                processDialog = null;
            }
            if (null == processDialog) {
                processDialog = new ProcessDialogFragment();
                Bundle args = new Bundle();
                args.putString("text", getResources().getString(R.string.dlg_processing));
                processDialog.setArguments(args);
            }
            processDialog.show(getSupportFragmentManager(), "process");
        } catch (Exception ss) {

        }
    }

    /**
     * Dismisses with state loss allowed, so it can run after the activity saved its state, then
     * removes the fragment.
     */
    public void dismissProcessDialog() {
        try {
            if (null != processDialog) {
                processDialog.dismissAllowingStateLoss();
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                if (null != processDialog && null != ft) {
                    ft.remove(processDialog);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                processDialog = null;
            }
        } catch (Exception s) {

        }
    }

    /**
     * Gives the effect container a 300 ms LayoutTransition, so the views initType removes and adds
     * fade out and in.
     */
    private void configContainerAni() {
        if (containerView == null) {
            containerView = findViewById(R.id.cartoonView_container);
        }
        if (containerView == null) {
            return;
        }
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(300);
        ObjectAnimator appearing = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 0, 1));
        transition.setAnimator(LayoutTransition.APPEARING, appearing);
        ObjectAnimator disappearing = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 1, 0));
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearing);
        containerView.setLayoutTransition(transition);
    }
}
