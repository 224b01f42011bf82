/*
 * Abstract activity that lets the user pick up to a maximum number of photos from the device's
 * media store and hands the chosen Uris to a subclass. onCreate starts an asynchronous scan whose
 * result goes to onScanFinish, which puts a camera tile at the front of the first bucket and adds
 * a PhotoGridFragment to the container. Tapping the title runs a second scan that opens or closes
 * the bucket list, and picking a bucket swaps the grid's data. Tapped grid items go into the
 * PhotoChooseBarView, which holds the selection. Each change to the selection refreshes the count
 * text, the OK button for the layout variant in showState, and the grid's marks through itemAdd.
 */
package org.cyvirix.photoselector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

import org.cyvirix.photoselector.service.AsyncMediaDbScan23;
import org.cyvirix.photoselector.service.AsyncMediaDbScanExecutor;
import org.cyvirix.photoselector.service.ImageMediaItem;
import org.cyvirix.photoselector.service.MediaBucket;
import org.cyvirix.photoselector.service.MediaDbScan;
import org.cyvirix.photoselector.service.OnMediaDbScanListener;
import org.cyvirix.photoselector.view.PhotoChooseBarView;
import org.cyvirix.photoselector.view.adapter.BucketListAdapter;
import org.cyvirix.sysutillib.activity.FragmentActivityTemplate;
import org.cyvirix.sysutillib.media.MediaItemRes;
import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;

/**
 * Subclasses must implement onSelectPicturesFinish and may override the nextEvent and backEvent
 * hooks; most view fields are bound in onCreate, so the public setters that touch views only work
 * after it has run.
 */
public abstract class MultiPhotoSelectorActivity  extends FragmentActivityTemplate implements PhotoGridFragment.OnPhotoItemSelected, PhotoChooseBarView.OnChooseClickListener {
   
    public  LinearLayout topTitleLayout;
    public  TextView selectedCountText;
    public  TextView titleText;
    /**
     * Loaded from R.string.photo_selected in onCreate and always formatted with two integers, the
     * current selection count and then maxPickCount; it is null until then.
     */
    public  String selectedFormat;
    public  String maxSelectedFormat;
    /**
     * photoItemSelected refuses new picks once the bar holds this many; setMaxPickPhotos changes
     * it together with the bar's own limit.
     */
    public int maxPickCount = 9;
    /**
     * Layout variant key ("1", "2" or "3") that updateNextButtons stores, so that showNext,
     * hideNext and onNextShow reuse the last variant chosen.
     */
    public String showState = "1";

    /**
     * Request code used by onCameraClick; onActivityResult compares against the literal 2, which
     * equals this value.
     */
    public static final int COLLAGE_CAMERA_WITH_DATA = 2;

    public  ImageView backButton;
    public  ListView bucketListView;
    public  FrameLayout listContainer;
    public  ImageView titleArrow;
    public  PhotoGridFragment photoGridFragment;
    public  PhotoChooseBarView chooseBarView;
    public  View removeButton1;
    public  View removeButton2;
    /**
     * Kept here so that a grid fragment created later, on the bucket-click path, reads it through
     * getGridColumnCount.
     */
    private int GridColumnCnt = 4;//默认4
    public BucketListAdapter bucketAdapter;
    public Button okButton1;
    public Button okButton2;
    public ImageView okButton3;
    public  View scrollToTopView;
    /**
     * Pixel spacings; onCreate overwrites both with 3dp, so values set before that point in
     * onCreate are replaced, while values set afterwards stick.
     */
    private int GridColumnSpacingPix = 0;
    private int GridRowSpacingPix = 0;

    public  void setFirstImageIsCamera(boolean isCamera) {
        firstImageIsCamera = isCamera;
    }

    /**
     * 是否第一张图片作为照相按钮
     */
    private boolean firstImageIsCamera = false;

    /**
     * 设置拖放的图片列数
     * @param cnt
     */
    public  void setGridViewColumnCnt(int cnt){
        // If the grid already exists the new count is pushed to it; otherwise it is applied when
        // the fragment is created.
        GridColumnCnt = cnt;
        if (photoGridFragment != null){
            photoGridFragment.setGrideColumnCnt(GridColumnCnt);
        }
    }

    public void setGridViewColumnSpacing(int columnSpacing, int rowSpacing) {
        GridColumnSpacingPix = columnSpacing;
        GridRowSpacingPix = rowSpacing;
        if (photoGridFragment != null) {
            photoGridFragment.setGridViewColumnSpacing(columnSpacing, rowSpacing);
        }
    }

    /**
     * Read-then-write increment of a counter persisted under "BIT_PHOTO_COUNT"/"BIT_PHOTO_NUMBER";
     * commit writes synchronously. For example, a stored 2 becomes 3, and onBigPhotoView then
     * still shows its hint because 3 <= 3.
     */
    public static void setTotalShowCount(Context paramContext) {
        int i = getTotalShowCount(paramContext);
        SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("BIT_PHOTO_COUNT", 0).edit();
        localEditor.putInt("BIT_PHOTO_NUMBER", i + 1);
        localEditor.commit();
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
    public void onDestroy() {
        // Releases the adapter, the grid's bitmaps and the choose bar before super.onDestroy, and
        // nulls each field so the null checks in the other handlers skip them afterwards.
        if(bucketAdapter != null){
            bucketAdapter.dispose();
        }

        bucketAdapter = null;

        if(photoGridFragment != null){
            photoGridFragment.clearBitmapMemory();
        }

        photoGridFragment =null;

        if(chooseBarView != null){
            chooseBarView.dispose();
        }

        chooseBarView = null;
        super.onDestroy();
    }

    private void hideNext(){

        updateNextButtons(showState,false);

    }

    /**
     * Adds each non-null item in order to the bar and skips null entries, then rewrites only the
     * count text; the OK buttons and grid marks are left as they were.
     */
    public  void ChooseBarViewAddMediaItem(List<ImageMediaItem> paths){

        if(chooseBarView == null){
            return;
        }
        for (int i = 0; i < paths.size(); i++) {

            ImageMediaItem path = paths.get(i);
            if(path != null){
                chooseBarView.addItem(path);
            }

        }

        if (selectedCountText != null) {
            // For example, with 3 items in the bar and maxPickCount 9, the format receives (3, 9).
            String show = String.format(selectedFormat,chooseBarView.getItemCount(),maxPickCount);
            selectedCountText.setText(show);
        }

    }


    @Override
    public void onDistanceTop(int paramInt) {
        // The arrow shows once the reported distance exceeds 2, so 3 shows it and 2 or less hides
        // it.
        if(paramInt>2){
            scrollToTopView.setVisibility(View.VISIBLE);
        }else {
            scrollToTopView.setVisibility(View.GONE);
        }

    }

    /**
     * Back steps close one layer at a time: first an open bucket list, then a visible preview;
     * only when both are gone does the activity finish, and backEvent is called after finish().
     */
    public void onBackImpl(){
        if(listContainer.getVisibility() == View.GONE){
            if(albumPreview.getVisibility() == View.GONE){
                finish();
                backEvent();
            }else {
                albumPreview.setVisibility(View.GONE);
            }
        }else {
            titleArrow.setImageDrawable(getResources().getDrawable(R.drawable.drop_down));
            listContainer.setVisibility(View.GONE);
        }
    }


    private void onCameraTakePictureException(String message) {
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the first scan. Bucket 0 is used as the initial grid content. An empty bucket list
     * makes get(0) throw, and the catch turns that into the "No picture!" toast. An empty first
     * bucket instead gets a grid with no tiles and no camera tile.
     */
    private void onScanFinish(MediaBucket bucket){
        if(bucket != null){
            listContainer.setVisibility(View.GONE);
            titleArrow.setImageDrawable(getResources().getDrawable(R.drawable.drop_down));
            List<List<ImageMediaItem>> buks = bucket.getBucketList();

            try {
                    // The isCamera check stops a second camera tile from being inserted if this
                    // list already starts with one.
                    if(buks.get(0).size() > 0 && !buks.get(0).get(0).isCamera()){
                        MediaItemRes path = new ImageMediaItem();
                        path.setCamera(true);
                        buks.get(0).add(0, (ImageMediaItem)path);
                    }
                    // The argument is a quarter of the screen width; the column count and spacing
                    // are applied separately on the following lines.
                    photoGridFragment = PhotoGridFragment.newInstance(ScreenInfoUtil.screenWidth(this)/4);
                    photoGridFragment.setGridViewColumnSpacing(GridColumnSpacingPix,GridRowSpacingPix);
                    photoGridFragment.setGrideColumnCnt(GridColumnCnt);
                    photoGridFragment.setContext(this);
                    photoGridFragment.setOnPhotoItemSelected(this);
                    photoGridFragment.setDisplayData(buks.get(0),false);
                    // commitAllowingStateLoss lets the add go through even if the scan finishes
                    // after the activity's state has been saved.
                    getSupportFragmentManager().beginTransaction().add(R.id.container, photoGridFragment).commitAllowingStateLoss();
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this,"No picture!",Toast.LENGTH_SHORT).show();
            }

        }else {
            Toast.makeText(this,"No picture!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles the bucket list. When the list is hidden and a bucket arrived, it builds a fresh
     * adapter from this scan and shows it with the appear animation. When the list is visible, it
     * closes it whatever the scan returned. A null bucket while the list is hidden does nothing.
     */
    private void onScanList(MediaBucket bucket){
        if(listContainer.getVisibility() == View.GONE){
            if(bucket != null){
                listContainer.setVisibility(View.VISIBLE);
                titleArrow.setImageDrawable(getResources().getDrawable(R.drawable.drop_up));
                List<List<ImageMediaItem>> buks = bucket.getBucketList();
                Log.v("lb",String.valueOf(buks.size()));
                bucketAdapter = new BucketListAdapter(this);
                if(bucketListView != null){
                    bucketAdapter.setListView(bucketListView);
                }
                bucketAdapter.setBuckets(bucket, buks);
                bucketListView.setAdapter(bucketAdapter);
                bucketListView.setVisibility(View.VISIBLE);
                showListAnimation();
            }
        }else {
            listContainer.setVisibility(View.GONE);
            titleArrow.setImageDrawable(getResources().getDrawable(R.drawable.drop_down));
            hideDictionaryList();
        }
    }

    /**
     * Each title tap starts a new AsyncMediaDbScan23 scan. Only when that scan finishes does
     * dispatchScanList toggle the list, so closing an open list also waits for a rescan.
     */
    private View.OnClickListener titleClick(){
        return new View.OnClickListener(

        ) {
            @Override
            public void onClick(View v) {
                MediaDbScan dbScan = new MediaDbScan();
                AsyncMediaDbScan23 executor = new AsyncMediaDbScan23(getMyContext(), dbScan);
                executor.setOnMediaDbScanListener(new OnMediaDbScanListener() {


                    @Override
                    public void onMediaDbScanFinish(final MediaBucket bucket) {
                        MultiPhotoSelectorActivity.dispatchScanList(MultiPhotoSelectorActivity.this, bucket);

                        dismissProcessDialog();
                    }

                });
                executor.execute();
            }

        };
    }

    /**
     * Resets the count text to 0 of max no matter how many items the bar already holds; it needs
     * selectedFormat, selectedCountText and chooseBarView from onCreate.
     */
    public void setMaxPickPhotos(int max){
        String show = String.format(selectedFormat,0,max);
        selectedCountText.setText(show);
        chooseBarView.setMax(max);
        maxPickCount = max;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ps_multi_selector);

        selectedCountText = (TextView)findViewById(R.id.tx_middle);

        albumPreview = (ImageView)findViewById(R.id.album_preview);
        albumPreview.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                    albumPreview.setVisibility(View.GONE);
                }
             });

        topTitleLayout = (LinearLayout)findViewById(R.id.top_title_layout);
        topTitleLayout.setOnClickListener(titleClick());

        //设置顶部通知箭头
        scrollToTopView = findViewById(R.id.at_top);
        scrollToTopView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (photoGridFragment != null) {
                    photoGridFragment.atTopList();
                    scrollToTopView.setVisibility(View.GONE);
                }
            }
        });
        listContainer = (FrameLayout)findViewById(R.id.container_list);

        bucketListView = (ListView) findViewById(R.id.listView1);
        // Both scroll callbacks are empty, so list scrolling triggers nothing here.
        bucketListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        removeButton1 = findViewById(R.id.bt_remove);
        removeButton2 = findViewById(R.id.bt_remove2);
        removeButton1.setOnClickListener(removePic());
        removeButton2.setOnClickListener(removePic());

        //设置ok按钮
        okButton1 = (Button)findViewById(R.id.btOK_1);
        // All three OK buttons start hidden; showNext later reveals only the one that matches
        // showState.
        okButton1.setVisibility(View.GONE);
        okButton2 =(Button)findViewById(R.id.btOK_2);
        okButton2.setVisibility(View.GONE);
        okButton3 =(ImageView)findViewById(R.id.btOK_3);
        okButton3.setVisibility(View.GONE);
        okButton1.setOnClickListener(toNext());
        okButton2.setOnClickListener(toNext());
        okButton3.setOnClickListener(toNext());
        selectedFormat = getResources().getString(R.string.photo_selected);
        maxSelectedFormat = getResources().getString(R.string.max_photo_selected);
        // The initial text uses maxPickCount as it stands at this point, which is 9 unless the
        // field was changed earlier.
        String show = String.format(selectedFormat,0,maxPickCount);
        selectedCountText.setText(show);

        // 3dp converted to pixels for both spacings; a grid created afterwards picks these up.
        GridColumnSpacingPix = ScreenInfoUtil.dip2px(this,3);

        GridRowSpacingPix = ScreenInfoUtil.dip2px(this,3);


        // initThumbLoader must run before getInstance so that the shared executor exists and holds
        // a MediaDbScan.
        AsyncMediaDbScanExecutor.initThumbLoader(this,new MediaDbScan());
        final AsyncMediaDbScanExecutor executor = AsyncMediaDbScanExecutor.getInstance();
        executor.setOnMediaDbScanListener(new OnMediaDbScanListener() {


            @Override
            public void onMediaDbScanFinish(final MediaBucket bucket) {
                dispatchScanFinish(MultiPhotoSelectorActivity.this, bucket);

                // The thumb loader is shut down only after the result has been dispatched to
                // onScanFinish.
                AsyncMediaDbScanExecutor.shutdownThumbLoder();
                dismissProcessDialog();
            }

        });
        executor.execute();
        titleText = (TextView)findViewById(R.id.tx_title);

        titleArrow = (ImageView)findViewById(R.id.iv_title);
        backButton = (ImageView)findViewById(R.id.btBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                onBackImpl();
            }
        });

        chooseBarView = (PhotoChooseBarView)findViewById(R.id.photoChooseBarView1);
        chooseBarView.setOnChooseClickListener(this);

        // Handling a bucket tap: the tapped list gets the same one-time camera tile as in
        // onScanFinish. The first time, a grid is created from the current column and spacing
        // fields. Later taps clear the old bitmaps, swap the data with the true flag and show the
        // fragment. They then pass the bar's current items to itemAdd, so picks made in other
        // buckets stay marked; any exception there is printed and ignored.
        bucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter item is cast through a raw List; a null or empty list skips the
                    // camera tile.
                    List<ImageMediaItem> list = (List)bucketAdapter.getItem(position);
                    if(list!= null && list.size()>0 && !list.get(0).isCamera()){
                        MediaItemRes path = new ImageMediaItem();
                        path.setCamera(true);
                        list.add(0, (ImageMediaItem)path);
                    }

                    scrollToTopView.setVisibility(View.GONE);

                    if(photoGridFragment == null){
                        photoGridFragment = PhotoGridFragment.newInstance(ScreenInfoUtil.screenWidth(MultiPhotoSelectorActivity.this)/4);
                        photoGridFragment.setGridViewColumnSpacing(getGridColumnSpacing(MultiPhotoSelectorActivity.this),getGridRowSpacing(MultiPhotoSelectorActivity.this));
                        photoGridFragment.setGrideColumnCnt(getGridColumnCount(MultiPhotoSelectorActivity.this));
                        photoGridFragment.setContext(MultiPhotoSelectorActivity.this);
                        photoGridFragment.setOnPhotoItemSelected(MultiPhotoSelectorActivity.this);
                        photoGridFragment.setDisplayData((List)list, false);
                        getSupportFragmentManager().beginTransaction().add(R.id.container, photoGridFragment).commitAllowingStateLoss();

                    }else {
                        photoGridFragment.clearBitmapMemory();
                        photoGridFragment.setContext(MultiPhotoSelectorActivity.this);
                        photoGridFragment.setDisplayData((List)list, true);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.show(photoGridFragment);
                        ft.commitAllowingStateLoss();
                        try {
                            List<ImageMediaItem> photoPaths = chooseBarView.getMediaItem();
                            photoGridFragment.itemAdd(photoPaths);

                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }

                    // The title then shows the tapped bucket's display name, and the list
                    // container is closed without the disappear animation.
                    String bucketName = bucketAdapter.getBuckDisName(position);
                    titleText.setText(bucketName);
                    listContainer.setVisibility(View.GONE);
                    titleArrow.setImageDrawable(getResources().getDrawable(R.drawable.drop_down));
                }

        });
    }

    /**
     * All three OK buttons share this listener; each tap asks the bar to proceed through
     * ClickToNext.
     */
    private View.OnClickListener toNext(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBarView.ClickToNext();
            }
        };
    }

    /**
     * Plays R.anim.appear on the list view; the listener's callbacks are all empty.
     */
    private void showListAnimation(){
        if(bucketListView == null){
            return;
        }

        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.appear);
        bucketListView.startAnimation(operatingAnim);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Plays R.anim.disappear. When the animation ends, the list view is cleared of it and made
     * INVISIBLE; the caller has already made the container GONE.
     */
    public void hideDictionaryList(){

        if(bucketListView == null){
            return;
        }

        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.disappear);
        bucketListView.startAnimation(operatingAnim);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(bucketListView == null) return;
                bucketListView.clearAnimation();
                bucketListView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Returns the activity itself, so anonymous listeners can pass a Context without qualifying
     * this.
     */
    public  Context getMyContext(){return this;}

    /**
     * The camera is launched only while external storage is mounted. The picture is written to the
     * Uri from CameraUtils.getOutputMediaFileUri and comes back in onActivityResult under request
     * code COLLAGE_CAMERA_WITH_DATA. Otherwise the sd_not_exist message is shown.
     */
    public  void onCameraClick() {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mAppopenAdSwitch2 = false;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraUtils.getOutputMediaFileUri(this));
            intent.addFlags(2);
            startActivityForResult(intent, COLLAGE_CAMERA_WITH_DATA);

        } else {
            onCameraTakePictureException(getResources().getString(R.string.sd_not_exist));
        }
    }

    /**
     * The list of ImageMediaItem objects is dropped; only the Uris reach the subclass.
     */
    @Override
    public  void choosedClick(List<Uri> paths, List<ImageMediaItem> photo) {

        onSelectPicturesFinish(paths);
    }

    public abstract void onSelectPicturesFinish(List<Uri> paths);

    public  List<Uri> getChoosedUris(){

        return chooseBarView.getChoosedUris();

    }
    /**
     * Runs after the bar has dropped an item. It recounts and refreshes the text, toggles the OK
     * button, and then re-marks the grid from the bar's remaining items. For example, removing the
     * only item gives a count of 0, which calls hideNext.
     */
    @Override
    public  void ItemDelete(ImageMediaItem photo){

        String show = String.format(selectedFormat,chooseBarView.getItemCount(),maxPickCount);
        selectedCountText.setText(show);

        if(chooseBarView.getItemCount()>=1){
           showNext();
        }else {
            hideNext();
        }

        List<ImageMediaItem> photoPaths = chooseBarView.getMediaItem();

        if(photoGridFragment != null){
            photoGridFragment.itemAdd(photoPaths);
        }

    }

    /**
     * A camera tile opens the camera. Any other item is checked against the limit before it is
     * added. For example, with maxPickCount 9 and 9 already chosen, the max_photo_selected text
     * formatted with 9 is shown and nothing changes. onActivityResult also calls this with a null
     * view, so this path must not use view.
     */
    @Override
    public  void photoItemSelected(ImageMediaItem photo,View view){

        if(photo.isCamera()){
            onCameraClick();
        }else {
            if(chooseBarView.getItemCount()>=maxPickCount){
                Toast.makeText(this,String.format(maxSelectedFormat,maxPickCount),Toast.LENGTH_SHORT).show();
                return;
            }
            chooseBarView.addItem(photo);
            String show = String.format(selectedFormat,chooseBarView.getItemCount(),maxPickCount);
            selectedCountText.setText(show);

            if(chooseBarView.getItemCount()>=1){
                showNext();
            }else {
                hideNext();
            }
            List<ImageMediaItem> photoPaths = chooseBarView.getMediaItem();
            photoGridFragment.itemAdd(photoPaths);
        }

    }

    /**
     * Full-size preview laid over the grid; a tap on it or the back handling hides it.
     */
    public  ImageView albumPreview;

    /**
     * Glide loads the full image with its memory cache skipped. The persistent counter is bumped
     * and then read, so the hint toast appears on the first three previews only. Any exception is
     * printed and the preview may stay hidden.
     */
    @Override
    public  void onBigPhotoView(ImageMediaItem image){
        try {
            Glide.with(this).load(image.getImgUri()).apply(new RequestOptions().skipMemoryCache(true)).into(albumPreview);

            albumPreview.setVisibility(View.VISIBLE);
            setTotalShowCount(this);
            if (getTotalShowCount(this) <= 3) {
                Toast.makeText(this, "Click the picture return to the album", 0).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Both remove buttons share this listener. It empties the bar and refreshes the grid with null
     * rather than with the bar's item list.
     */
    private View.OnClickListener removePic(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBarView.removeAll();
                if(photoGridFragment != null){
                    photoGridFragment.itemAdd(null);
                }

            }
        };
    }
    private void showNext(){

        updateNextButtons(showState,true);

    }

    // versionState "1", "2" or "3" selects which OK button and layout variant is used
    public  void updateNextButtons(String versionState,boolean visibility){

        // Stored before the switch, so later showNext, hideNext and onNextShow calls reuse this
        // variant.
        showState = versionState;

        // Any value other than "1", "2" or "3" is only stored and changes no view.
        switch (versionState){
            case "1":
                if(visibility){
                    okButton1.setVisibility(View.VISIBLE);
                }else {
                    okButton1.setVisibility(View.GONE);
                }

                break;
            case "2":
                // Variant "2" moves the count text 5dp from the left and swaps which remove button
                // is visible; this is re-applied on every call, whether showing or hiding.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectedCountText.getLayoutParams();
                params.leftMargin = ScreenInfoUtil.dip2px(this,5);
                removeButton2.setVisibility(View.VISIBLE);
                removeButton1.setVisibility(View.GONE);
                if(visibility){
                    okButton2.setVisibility(View.VISIBLE);
                }else {
                    okButton2.setVisibility(View.GONE);
                }

                break;
            case "3":
                // Variant "3" lifts the scroll-to-top arrow 220dp above the bottom on every call.
                RelativeLayout.LayoutParams paramsScroll = (RelativeLayout.LayoutParams) scrollToTopView.getLayoutParams();
                paramsScroll.bottomMargin = ScreenInfoUtil.dip2px(this,220);
                if(visibility){
                    okButton3.setVisibility(View.VISIBLE);
                }else {
                    okButton3.setVisibility(View.GONE);
                }

                break;

        }

    }

    public  void nextEvent(){}

    /**
     * Called by onBackImpl right after finish().
     */
    public  void backEvent(){};

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Key code 4 with a repeat count of 0 runs onBackImpl and consumes the event; repeats and
        // every other key go to the superclass.
        if ((paramInt == 4) && (paramKeyEvent.getRepeatCount() == 0)) {
            onBackImpl();
            return true;
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    /**
     * Uses the layout variant last chosen through updateNextButtons ("1" until then).
     */
    @Override
    public void onNextShow(boolean show) {

        // Guards against a null showState, which can happen because the field is public.
        if(showState != null){
            updateNextButtons(showState,show);
        }

    }

    /**
     * Reads the counter written by setTotalShowCount, with 0 if nothing has been stored yet.
     */
    public static int getTotalShowCount(Context context) {
        return context.getSharedPreferences("BIT_PHOTO_COUNT", 0).getInt("BIT_PHOTO_NUMBER", 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 with result code -1 is handled. CameraUtils.sCameraPath is a static
        // path set outside this class, and an empty path ends with a toast.
        if ((requestCode == 2) && (resultCode == -1)) {
            if (TextUtils.isEmpty(CameraUtils.sCameraPath)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MultiPhotoSelectorActivity.this, "Photo disappeared,please take another photo", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            File file = new File(CameraUtils.sCameraPath);
            Uri uri = Uri.fromFile(file);
            // An existing file becomes a camera-photo item that goes through photoItemSelected, so
            // it obeys the pick limit like a grid tap. A missing file shows pic_not_exist.
            if (file.exists()) {
                ImageMediaItem item = new ImageMediaItem();
                item.setCameraPicPathname(CameraUtils.sCameraPath);
                item.setCameraPic(uri);
                item.setCameraPhoto(true);
                photoItemSelected(item,null);
                return;
            }
            onCameraTakePictureException(getResources().getString(R.string.pic_not_exist));
        }
    }

    /**
     * Static entry point that forwards to the private onScanFinish for the initial scan listener
     * in onCreate.
     */
    public static void dispatchScanFinish(MultiPhotoSelectorActivity activity, MediaBucket paramMediaBucket) {
        activity.onScanFinish(paramMediaBucket);
    }

    /**
     * Forwards to the private onScanList for the title-tap scan listener.
     */
    public static void dispatchScanList(final MultiPhotoSelectorActivity activity, final MediaBucket paramMediaBucket) {
        activity.onScanList(paramMediaBucket);
    }

    /**
     * Static readers of the private grid fields, used when the bucket-click path creates the grid.
     */
    public static int getGridColumnCount(MultiPhotoSelectorActivity paramMyPhotoSelectorActivity) {
        return paramMyPhotoSelectorActivity.GridColumnCnt;
    }

    public static int getGridColumnSpacing(MultiPhotoSelectorActivity paramMyPhotoSelectorActivity) {
        return paramMyPhotoSelectorActivity.GridColumnSpacingPix;
    }

    public static int getGridRowSpacing(MultiPhotoSelectorActivity paramMyPhotoSelectorActivity)
    {
        return paramMyPhotoSelectorActivity.GridRowSpacingPix;
    }
    /**
     * Static, so it is shared by every instance and survives recreation of the activity;
     * onCameraClick sets it to false, and no code here sets it back.
     */
    public static boolean mAppopenAdSwitch2 =  true;
}
