/*
 * An abstract single-photo picker screen. On creation it sets up a title bar, a folder (bucket)
 * list and a fragment container, then runs an asynchronous media database scan and shows the first
 * bucket in a PhotoGridFragment, with a camera tile at the front. Tapping the title bar opens or
 * closes the bucket list; picking a bucket swaps the grid's data and the title text. Grid taps and
 * camera results are passed to four abstract callbacks that subclasses implement. The scan
 * listeners, click handlers and animation listeners share state through the fields
 * photoGridFragment, bucketAdapter, dirListView, isShowDirList and currentBucketIndex.
 */
package org.cyvirix.photoselector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.List;

import org.cyvirix.photoselector.service.AsyncMediaDbScanExecutor;
import org.cyvirix.photoselector.service.ImageMediaItem;
import org.cyvirix.photoselector.service.MediaBucket;
import org.cyvirix.photoselector.service.MediaDbScan;
import org.cyvirix.photoselector.service.OnMediaDbScanListener;
import org.cyvirix.photoselector.view.adapter.BucketListAdapter;
import org.cyvirix.sysutillib.activity.FragmentActivityTemplate;
import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;

/**
 * Subclasses supply the four result callbacks below. The activity registers itself as the grid
 * fragment's selection listener, so every tile tap comes back through photoItemSelected.
 */
public abstract class SinglePhotoSelectorActivity extends FragmentActivityTemplate implements PhotoGridFragment.OnPhotoItemSelected {

    /**
     * Static, so it is shared by every instance. onCameraClick clears it before launching the
     * camera, and this class never sets it back to true.
     */
    public static boolean mAppopenAdSwitch = true;
    /**
     * Created once, either by initPhotoGrid or on the first bucket pick, and added to
     * R.id.container. Later picks reuse it through setDisplayData(..., true) plus a show
     * transaction. onDestroy disposes it and nulls it.
     */
    public PhotoGridFragment photoGridFragment = null;
    private ImageView selectDir;
    /**
     * 拍照
     */
    public static final int CAMERA_WITH_DATA = 2;

    /**
     * The column count and spacings are handed to each fragment when it is created. The setters
     * near the end of the class also push them to a fragment that already exists. onCreate sets
     * both spacings to 3 dp converted to pixels.
     */
    private int GridColumnCnt = 4;
    private int GridColumnSpacingPix = 0;
    private int GridRowSpacingPix = 0;
    public ListView dirListView;
    /**
     * Stays -1 until a bucket is picked. Closing the list from the title bar uses it to restore
     * that bucket's name as the title.
     */
    public int currentBucketIndex = -1;
    /**
     * Stays null until the title bar is first tapped and its scan finishes. Null tells the title
     * handler to scan, and a non-null value lets it reopen the list straight away.
     */
    public BucketListAdapter bucketAdapter;
    public TextView titleText;
    /**
     * When true, the title arrow switches between drop_up and drop_down. When false, the whole
     * title bar becomes INVISIBLE while the list is open and is shown again once the list hides.
     */
    public boolean isShowHideDirIcon = false;//是否显示收缩的图标

    /**
     * Open/closed state of the bucket list, read by the title bar toggle. It is cleared either by
     * a title tap or at the end of the hide animation after a bucket is picked.
     */
    public boolean isShowDirList = false;

    /**
     * Only onScanFinish changes its result based on this flag. initPhotoGrid and the bucket click
     * handler prepend a camera tile regardless of it.
     */
    private boolean firstImageIsCamera = false;//第一个图片是否是camera按钮

    /**
     * When true, the next onScanFinish loads bucket 0 into the grid instead of opening the list,
     * then resets the flag. Nothing in this class sets it to true.
     */
    public boolean isFirstLoadNull = false;//第一次进入，并且没有图片


    public SinglePhotoSelectorActivity() {
        super();
    }

    /**
     * Receives a file-scheme Uri built from the tapped item's data path.
     */
    public abstract void onSelectPictureFinish(Uri uri);

    /**
     * Gets the pic_not_exist string when photoItemSelected ends up with no Uri.
     */
    public abstract void onSelectPictureException(String msg);

    /**
     * Gets sd_not_exist when external storage is not mounted, and pic_not_exist when the captured
     * file is missing after the camera returns.
     */
    public abstract void onCameraTakePictureException(String msg);

    /**
     * Gets the file Uri of CameraUtils.sCameraPath, but only after that file has been confirmed to
     * exist.
     */
    public abstract void onCameraTakePictureFinish(Uri uri);


    /**
     * 加载数据完成
     */
    private void onScanFinish(MediaBucket mediaBucket) {
        // Runs when a scan started from the title bar finishes, or through dispatchScanFinish. A
        // null bucket means nothing was found: the dialog is dismissed and a toast is shown.
        // Otherwise a fresh adapter is built over the scanned buckets.
        if (mediaBucket != null) {
            dismissProcessDialog();
            List<List<ImageMediaItem>> datas = mediaBucket.getBucketList();
            int cnt = datas.size();
            bucketAdapter = new BucketListAdapter(this);
            // After onDestroy, dirListView is null, so a late scan result stops here without
            // touching any views.
            if (dirListView == null) {
                return;
            } else {
                bucketAdapter.setListView(dirListView);
            }
            bucketAdapter.setBuckets(mediaBucket, datas);
            dirListView.setAdapter(bucketAdapter);

            // First-load mode shows bucket 0 in the grid. The else branch opens the list instead.
            if (isFirstLoadNull) {
                isFirstLoadNull = false;
                if (bucketAdapter.getCount() > 0) {
                    List<ImageMediaItem> imageMediaItems = (List<ImageMediaItem>) bucketAdapter.getItem(0);
                    //设置第一个按钮为camera按钮, 在camera和imageMediaItem加一个判断，是为了不错拍照按钮，以及防止多次添加拍照按钮
                    if (firstImageIsCamera && imageMediaItems.size() > 0 && !imageMediaItems.get(0).isCamera()) {//设置第一个按钮为camera按钮
                        ImageMediaItem camera = new ImageMediaItem();
                        camera.setCamera(true);
                        imageMediaItems.add(0, camera);
                    }
                    if (imageMediaItems.size() > 0 && photoGridFragment == null) {
                        // The width argument is a third of the screen, so 1080 px gives 360.
                        // initPhotoGrid passes a quarter instead (270).
                        photoGridFragment = PhotoGridFragment.newInstance(ScreenInfoUtil.screenWidth(this) / 3);
                        photoGridFragment.setGridViewColumnSpacing(GridColumnSpacingPix, GridRowSpacingPix);
                        photoGridFragment.setGrideColumnCnt(GridColumnCnt);
                        photoGridFragment.setSingleSelector(true);
                        photoGridFragment.setContext(this);
                        photoGridFragment.setOnPhotoItemSelected(this);
                        photoGridFragment.setDisplayData(imageMediaItems, false);
                        // The scan result arrives asynchronously and may come after
                        // onSaveInstanceState. A plain commit would throw there, so state loss is
                        // allowed instead.
                        getSupportFragmentManager().beginTransaction().add(R.id.container, photoGridFragment).commitAllowingStateLoss();
                    } else if (imageMediaItems.size() > 0 && photoGridFragment != null) {
                        // Reuse path: the old bitmaps are released, the new data is set, and the
                        // fragment is shown in case it was hidden.
                        photoGridFragment.clearBitmapMemory();
                        photoGridFragment.setContext(this);
                        photoGridFragment.setDisplayData(imageMediaItems, true);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.show(photoGridFragment);
                        transaction.commitAllowingStateLoss();
                    }

                }

            } else {
                // Reveals the list and the grid container, and either flips the arrow or hides the
                // title bar, following isShowHideDirIcon.
                dirListView.setVisibility(View.VISIBLE);
                findViewById(R.id.container).setVisibility(View.VISIBLE);
                if (isShowHideDirIcon) {
                    selectDir.setImageResource(R.drawable.drop_up);
                } else {
                    findViewById(R.id.top_title_layout).setVisibility(View.INVISIBLE);
                }

                showListAnimation();
            }
        } else {
            dismissProcessDialog();
            Toast.makeText(this, "No picture!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Plays R.anim.appear on the list. Callers make the list VISIBLE first, and the listener has
     * nothing to do.
     */
    private void showListAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.appear);
        dirListView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

    }

    /**
     * Plays R.anim.disappear. The list stays VISIBLE during the animation and becomes INVISIBLE
     * only in onAnimationEnd.
     */
    public void hideDictionaryList() {
        if (dirListView == null) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.disappear);
        dirListView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity can be destroyed before the animation ends, and onDestroy nulls
                // dirListView, so the end callback checks for null again.
                if (dirListView == null) {
                    return;
                }
                dirListView.clearAnimation();
                dirListView.setVisibility(View.INVISIBLE);
                if (isShowHideDirIcon) {
                    getSelectDir(SinglePhotoSelectorActivity.this).setImageResource(R.drawable.drop_down);
                } else {
                    findViewById(R.id.top_title_layout).setVisibility(View.VISIBLE);
                }


            }
        });

    }

    /**
     * Must run after setContentView, because it looks up the layout's views. It wires the back
     * button, the title toggle and the bucket clicks, then starts the startup scan.
     */
    public void init() {
        // Clears the child views of any earlier list before looking it up again, so repeated init
        // calls do not keep stale rows.
        if (dirListView != null) {
            dirListView.removeAllViewsInLayout();
        }
        dirListView = null;

        @SuppressWarnings("unused")
        GridView gridView = (GridView) this.findViewById(R.id.gridView);
        dirListView = (ListView) this.findViewById(R.id.listView1);

        titleText = (TextView) this.findViewById(R.id.tx_title);
        (findViewById(R.id.btBack)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackEvent();
                finish();
            }
        });


        selectDir = (ImageView) findViewById(R.id.iv_title);
        findViewById(R.id.top_title_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening path. The progress dialog is shown first: it is dismissed right away
                // when the adapter already exists, and otherwise when the scan reaches
                // onScanFinish.
                if (isShowDirList == false) {
                    isShowDirList = true;
                    showProcessDialog();
                    if (bucketAdapter == null) {
                        // Each listener shuts the loader down when its scan ends, so every new
                        // scan initialises it again with a fresh MediaDbScan before fetching the
                        // instance.
                        MediaDbScan mediaDbScan = new MediaDbScan();
                        AsyncMediaDbScanExecutor.initThumbLoader(SinglePhotoSelectorActivity.this, mediaDbScan);
                        AsyncMediaDbScanExecutor scanExecutor = AsyncMediaDbScanExecutor.getInstance();
                        scanExecutor.setOnMediaDbScanListener(new OnMediaDbScanListener() {
                            @Override
                            public void onMediaDbScanFinish(MediaBucket mediaBucket) {
                                onScanFinish(mediaBucket);
                                //关闭线程池
                                AsyncMediaDbScanExecutor.shutdownThumbLoder();
                            }
                        });
                        scanExecutor.execute();
                    } else {
                        // The buckets were already scanned, so the list reopens without a new
                        // scan.
                        dirListView.setVisibility(View.VISIBLE);
                        dismissProcessDialog();
                        if (isShowHideDirIcon) {
                            getSelectDir(SinglePhotoSelectorActivity.this).setImageResource(R.drawable.drop_up);
                        } else {
                            findViewById(R.id.top_title_layout).setVisibility(View.INVISIBLE);
                        }

                        startListAnimation(SinglePhotoSelectorActivity.this);

                    }
                } else {
                    // Closing path: the list is hidden, the arrow is set to drop_down, and the
                    // title is reset to the chosen bucket's name.
                    isShowDirList = false;
                    hideDictionaryList();
                    getSelectDir(SinglePhotoSelectorActivity.this).setImageResource(R.drawable.drop_down);
                    // If bucketAdapter is null or the lookup fails (for example with
                    // currentBucketIndex still -1), the exception is printed and the title stays
                    // unchanged.
                    try {
                        String buckName = bucketAdapter.getBuckDisName(currentBucketIndex);

                        titleText.setText(buckName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no adapter there are no buckets to show, so the tap just runs the title
                // toggle again through performClick.
                if (bucketAdapter == null) {
                    //没有任何的图片
                    findViewById(R.id.top_title_layout).performClick();
                    return;
                }
                List<ImageMediaItem> imageMediaItems = (List<ImageMediaItem>) bucketAdapter.getItem(position);
                // Puts a camera tile in front of the picked bucket unless index 0 is already a
                // camera item. An empty bucket gets no tile. For example, [a, b] becomes [camera,
                // a, b].
                if (imageMediaItems != null && imageMediaItems.size() > 0 && !imageMediaItems.get(0).isCamera()) {
                    ImageMediaItem camera = new ImageMediaItem();
                    camera.setCamera(true);
                    imageMediaItems.add(0, camera);
                }


                //设置第一个按钮为camera按钮, 在camera和imageMediaItem加一个判断，是为了不错拍照按钮，以及防止多次添加拍照按钮
                if (isFirstImageCamera(SinglePhotoSelectorActivity.this)) {
                    // Once the block above has run, index 0 is already a camera item. This check
                    // therefore never adds a second tile.
                    if (imageMediaItems.size() > 0 && !imageMediaItems.get(0).isCamera()) {//设置第一个按钮为camera按钮
                        ImageMediaItem camera = new ImageMediaItem();
                        camera.setCamera(true);
                        imageMediaItems.add(0, camera);
                    }
                }

                // Saved so that closing the list later from the title bar restores this bucket's
                // name.
                currentBucketIndex = position;
                // Creates the fragment or reuses it, with the same rules as onScanFinish. The
                // column count and spacing are read through the static accessors.
                if (photoGridFragment == null) {
                    photoGridFragment = PhotoGridFragment.newInstance(ScreenInfoUtil.screenWidth(SinglePhotoSelectorActivity.this) / 3);
                    photoGridFragment.setGridViewColumnSpacing(SinglePhotoSelectorActivity.getGridColumnSpacingPix(SinglePhotoSelectorActivity.this), SinglePhotoSelectorActivity.getGridRowSpacingPix(SinglePhotoSelectorActivity.this));
                    photoGridFragment.setGrideColumnCnt(SinglePhotoSelectorActivity.getGridColumnCnt(SinglePhotoSelectorActivity.this));
                    photoGridFragment.setSingleSelector(true);
                    photoGridFragment.setContext(SinglePhotoSelectorActivity.this);
                    photoGridFragment.setOnPhotoItemSelected(SinglePhotoSelectorActivity.this);
                    photoGridFragment.setDisplayData(imageMediaItems, false);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, photoGridFragment).commitAllowingStateLoss();
                } else {
                    photoGridFragment.clearBitmapMemory();
                    photoGridFragment.setContext(SinglePhotoSelectorActivity.this);
                    photoGridFragment.setDisplayData(imageMediaItems, true);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.show(photoGridFragment);
                    transaction.commitAllowingStateLoss();
                }


                String buckName = bucketAdapter.getBuckDisName(position);
                titleText.setText(buckName);

                // Animates the list out after a pick. The hiding itself waits for onAnimationEnd.
                Animation anim = AnimationUtils.loadAnimation(SinglePhotoSelectorActivity.this, R.anim.disappear);
                dirListView.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Cleared only when the animation ends, so a title tap during the
                        // animation still takes the closing path. It is cleared before the null
                        // check, so the toggle resets even after destruction.
                        isShowDirList = false;
                        if (dirListView == null) {
                            return;
                        }
                        dirListView.clearAnimation();
                        dirListView.setVisibility(View.INVISIBLE);
                        if (isShowHideDirIcon) {
                            getSelectDir(SinglePhotoSelectorActivity.this).setImageResource(R.drawable.drop_down);
                        } else {
                            findViewById(R.id.top_title_layout).setVisibility(View.VISIBLE);
                        }


                    }
                });

            }
        });

        // Startup scan. Its listener fills the grid with bucket 0 but builds no bucketAdapter, so
        // the first title tap runs a second scan for the list.
        AsyncMediaDbScanExecutor.initThumbLoader(this, new MediaDbScan());
        AsyncMediaDbScanExecutor scanExecutor = AsyncMediaDbScanExecutor.getInstance();
        scanExecutor.setOnMediaDbScanListener(new OnMediaDbScanListener() {
            @Override
            public void onMediaDbScanFinish(MediaBucket mediaBucket) {
                //将数据设置成功
                initPhotoGrid(mediaBucket);
                //关闭线程池
                AsyncMediaDbScanExecutor.shutdownThumbLoder();
                dismissProcessDialog();

            }
        });
        scanExecutor.execute();

    }


    /**
     * Static entry point to the private onScanFinish for code outside this class.
     */
    public static void dispatchScanFinish(SinglePhotoSelectorActivity selectorActivity, MediaBucket mediaBucket) {
        selectorActivity.onScanFinish(mediaBucket);
    }

    /**
     * Static accessors such as this one expose private members to the anonymous listeners and to
     * other classes.
     */
    public static ImageView getSelectDir(SinglePhotoSelectorActivity selectorActivity) {
        return selectorActivity.selectDir;
    }

    public static void startListAnimation(SinglePhotoSelectorActivity selectorActivity) {

        selectorActivity.showListAnimation();
    }

    /**
     * Always shows bucket 0 and assigns a new fragment. Any exception, such as an empty bucket
     * list making datas.get(0) fail, is caught and turned into a "No picture!" toast.
     */
    public void initPhotoGrid(final MediaBucket mediaBucket) {

        if (mediaBucket != null) {
            List<List<ImageMediaItem>> datas = mediaBucket.getBucketList();
            try {
                List<ImageMediaItem> imageMediaItems = datas.get(0);

                //设置第一个按钮为camera按钮, 在camera和imageMediaItem加一个判断，是为了不错拍照按钮，以及防止多次添加拍照按钮
                if (imageMediaItems.size() > 0 && !imageMediaItems.get(0).isCamera()) {//设置第一个按钮为camera按钮
                    ImageMediaItem camera = new ImageMediaItem();
                    camera.setCamera(true);
                    datas.get(0).add(0, camera);
                }


                // A quarter of the screen width: 1080 px gives 270, compared with 360 on the other
                // creation paths.
                photoGridFragment = PhotoGridFragment.newInstance(ScreenInfoUtil.screenWidth(this) / 4);
                photoGridFragment.setGridViewColumnSpacing(GridColumnSpacingPix, GridRowSpacingPix);
                photoGridFragment.setGrideColumnCnt(GridColumnCnt);
                photoGridFragment.setSingleSelector(true);
                photoGridFragment.setContext(this);
                photoGridFragment.setOnPhotoItemSelected(this);
                photoGridFragment.setDisplayData(datas.get(0), false);
                getSupportFragmentManager().beginTransaction().add(R.id.container, photoGridFragment).commitAllowingStateLoss();

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "No picture!", Toast.LENGTH_SHORT).show();
            }

        } else {//无任何的图片
            Toast.makeText(this, "No picture!", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful CAMERA_WITH_DATA results are handled. Cancelled captures and other
        // request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_WITH_DATA) {
                if (!TextUtils.isEmpty(CameraUtils.sCameraPath)) {
                    File file = new File(CameraUtils.sCameraPath);
                    // Uri.fromFile gives a file-scheme Uri, the same as gallery picks.
                    Uri outputUri = Uri.fromFile(file);
                    // An existing file means the capture was written to the saved path. Otherwise
                    // the subclass gets pic_not_exist.
                    if (file.exists()) {
                        onCameraTakePictureFinish(outputUri);
                    } else {
                        onCameraTakePictureException(getResources().getString(R.string.pic_not_exist));
                    }
                } else {
                    // An empty saved path leaves no file to report, so the user is asked to shoot
                    // again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SinglePhotoSelectorActivity.this, "Photo disappeared,please take another photo", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }

    }

    @Override
    public void onDestroy() {
        // Releases the fragment and the adapter and nulls dirListView. Scan results and animation
        // callbacks that arrive later see null and return early.
        if (photoGridFragment != null) {
            photoGridFragment.dispose();
            photoGridFragment = null;
        }

        if (dirListView != null) {
            dirListView.removeAllViewsInLayout();
        }
        dirListView = null;
        if (bucketAdapter != null) {
            bucketAdapter.dispose();
        }
        bucketAdapter = null;
        super.onDestroy();
    }

    /**
     * Launches the system camera only when external storage is mounted. EXTRA_OUTPUT plus the
     * write-grant flag let the camera app write to the Uri from CameraUtils. The result comes back
     * to onActivityResult under CAMERA_WITH_DATA.
     */
    public void onCameraClick() {
        String media = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(media)) {
            mAppopenAdSwitch = false;
            android.content.Intent cameraIntent = new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            Uri outputFileUri = CameraUtils.getOutputMediaFileUri(this);
            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, CAMERA_WITH_DATA);
        } else {
            onCameraTakePictureException(getResources().getString(R.string.sd_not_exist));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, and init needs the views
        // that setContentView inflates, so these steps must stay in this order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ps_single_selector);

        // The row spacing copies the column spacing, giving square gaps between tiles.
        GridColumnSpacingPix = ScreenInfoUtil.dip2px(this, 3);
        GridRowSpacingPix = GridColumnSpacingPix;
        init();
        setGridViewColumnCnt(GridColumnCnt);
        setGridViewColumnSpacing(GridColumnSpacingPix, GridRowSpacingPix);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is empty.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does the same as the back button: it runs the onBackEvent hook,
        // finishes, and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackEvent();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * An empty hook that subclasses can override to act just before the screen finishes.
     */
    public void onBackEvent() {

    }

    @Override
    public void onPause() {
        // Dismisses any open progress dialog, so a scan that is still running does not leave it on
        // screen while paused.
        dismissProcessDialog();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void photoItemSelected(ImageMediaItem imageMediaItem,
                                  View view) {
        // A camera tile starts a capture. Any other tile is reported as a file Uri built from its
        // data path.
        if (imageMediaItem.isCamera()) {
            onCameraClick();
        } else {
            Uri outputUri = Uri.fromFile(new File(imageMediaItem.getData()));
            // onSelectPictureException is reached only when this Uri is null.
            if (outputUri == null) {
                onSelectPictureException(getResources().getString(R.string.pic_not_exist));
            } else {
                onSelectPictureFinish(outputUri);
            }
        }
    }

    /**
     * This grid callback is not used by the single-photo picker.
     */
    @Override
    public void onDistanceTop(int distance) {

    }

    public void setGridViewColumnCnt(int columnCnt) {
        // Stored for fragments created later, and also applied to the current fragment if there is
        // one.
        this.GridColumnCnt = columnCnt;
        if (photoGridFragment != null) {
            photoGridFragment.setGrideColumnCnt(columnCnt);
        }
    }

    /**
     * Returns the activity itself as a Context.
     */
    public Context getMyContext() {
        return this;
    }

    /**
     * Used by the bucket click handler to configure a newly created fragment.
     */
    public static int getGridColumnSpacingPix(SinglePhotoSelectorActivity selectorActivity) {
        return selectorActivity.GridColumnSpacingPix;
    }

    public static int getGridRowSpacingPix(SinglePhotoSelectorActivity selectorActivity) {
        return selectorActivity.GridRowSpacingPix;
    }

    public static int getGridColumnCnt(SinglePhotoSelectorActivity selectorActivity) {
        return selectorActivity.GridColumnCnt;
    }

    public void setGridViewColumnSpacing(int spacingPix, int rol_pix) {
        // The row spacing is stored separately from the column spacing, so later fragments receive
        // both.
        this.GridColumnSpacingPix = spacingPix;
        this.GridRowSpacingPix = rol_pix;
        if (photoGridFragment != null) {
            photoGridFragment.setGridViewColumnSpacing(GridColumnSpacingPix, GridRowSpacingPix);
        }
    }

    /**
     * Preview taps are ignored by this picker.
     */
    @Override
    public void onBigPhotoView(ImageMediaItem imageMediaItem) {

    }

    /**
     * 设置是否显示目录列表上面的收缩图标
     */
    public void setDirListHideIconVisible(boolean value) {
        // Read on every show and hide of the list, so changing it takes effect the next time the
        // list opens or closes.
        this.isShowHideDirIcon = value;
    }

    public void setFirstImageIsCamera(boolean firstImageIsCamera) {
        // Only consulted when a title-bar scan finishes while isFirstLoadNull is true.
        this.firstImageIsCamera = firstImageIsCamera;
    }

    public static boolean isFirstImageCamera(SinglePhotoSelectorActivity selectorActivity) {
        // Read by the bucket click handler, where the camera tile has usually already been added.
        return selectorActivity.firstImageIsCamera;
    }

    /**
     * Not used by the single-photo picker.
     */
    @Override
    public void onNextShow(boolean isShowNext) {

    }

}
