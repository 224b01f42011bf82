/*
 * Renders one square cell of a photo grid, either as a camera tile or as a photo thumbnail with an
 * optional enlarge button and a number badge. The adapter calls setDataItem on each bind. That
 * call drops the old image, chooses the camera or photo layout, loads the image through Glide, and
 * for photos runs addList, which ends in addSelectedPic or removeSelectedPic to set the badge and
 * the enlarge button. Taps on the camera or the thumbnail report onselectClick, and taps on the
 * enlarge button report onBigClick, each with the bound position. When hideBigView is true, the
 * enlarge button stays hidden in every state.
 */
package org.cyvirix.photoselector.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import org.cyvirix.photoselector.PhotoGridAdapter;
import org.cyvirix.photoselector.R;
import org.cyvirix.photoselector.service.ImageMediaItem;

public class PhotoItemView extends FrameLayout {
    private static final String TAG = (PhotoItemView.class.getSimpleName());
    private ImageMediaItem mItem;
    private ImageView mImgView;
    private CheckBox mCheckBox;
    private TextView selected_pic_tv;//选中时展示的
    private GridView mGridView = null;
    private ImageView img_big_view, img_camera;
    public PhotoGridAdapter.ItemClick itemClick;
    public boolean hideBigView = false;

    public PhotoItemView(Context context, boolean hideBig) {
        super(context);
        this.hideBigView = hideBig;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout as children of this FrameLayout,
        // so the returned ViewGroup is this view and lookups work on either.
        ViewGroup view = (ViewGroup) inflate(this.getContext(), R.layout.view_photo_item, this);
        mImgView = this.findViewById(R.id.imgView);
        img_camera = this.findViewById(R.id.img_camera);
        img_big_view = this.findViewById(R.id.img_big_view);
        selected_pic_tv = this.findViewById(R.id.selected_pic_tv);
        mCheckBox = (CheckBox) view.findViewById(R.id.checkBox1);


        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    public void setDataItem(final ImageMediaItem item, final int position, final PhotoGridAdapter.ItemClick clickListener, List<ImageMediaItem> selectImgList, int mode, int model) {
        // A null item leaves the cell showing whatever it was last bound to.
        if (item == null) return;
        // Cells are recycled, so the previous bitmap is dropped before Glide starts the new load.
        clear();
        this.itemClick = clickListener;
        this.mItem = item;
        // The camera tile is used only when the item is flagged as camera and sits at position 0.
        // A camera item anywhere else is drawn as a photo.
        if (position == 0 && item.isCamera()) {//第一个，显示相机
            mImgView.setBackgroundColor(Color.parseColor("#3E3E3E"));
            // INVISIBLE rather than GONE keeps the image view's layout space behind the camera
            // icon.
            mImgView.setVisibility(INVISIBLE);
            Glide.with(getContext()).asDrawable().load(R.drawable.item_photo_camera).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(img_camera);
            img_camera.setVisibility(VISIBLE);
            img_big_view.setVisibility(GONE);
        } else {
            img_camera.setVisibility(GONE);
            mImgView.setVisibility(VISIBLE);
            if (hideBigView) {
                img_big_view.setVisibility(GONE);
            } else {
                img_big_view.setVisibility(VISIBLE);
            }
            Glide.with(getContext()).asDrawable().load(mItem.getImgUri()).thumbnail().apply(new RequestOptions().centerCrop()) //缩略图
                    .into(mImgView);
            // Badge state is computed only for photos. The camera branch leaves selected_pic_tv as
            // the previous bind set it.
            addList(selectImgList, position);
        }


        // Listeners are replaced on every bind, so each click reports the latest bound position.
        // They are attached to all three views even when a view is hidden.
        img_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onselectClick(position);
                }
            }
        });
        mImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onselectClick(position);
                }
            }
        });

        img_big_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onBigClick(position);
                }
            }
        });
    }


    public void clear() {
        mImgView.setImageBitmap(null);
    }

    public ImageMediaItem getmItem() {
        return mItem;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's spec and is reused as an exact spec for both dimensions,
        // which makes each cell square; for example, a 240px column gives a 240x240 cell.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setGridView(GridView mGridView) {
        this.mGridView = mGridView;
    }


    public void setSelectViewVisable(boolean visuable) {
        if (visuable) {
            findViewById(R.id.imgSelectView).setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the select view's space, so the layout does not shift when it
            // toggles.
            findViewById(R.id.imgSelectView).setVisibility(INVISIBLE);

        }
    }


    /**
     * 根据选中的列表，来判断显示的角标
     */
    public void addList(List<ImageMediaItem> selectImgList, int position) {
        if (selectImgList != null && selectImgList.size() > 0) {
            try {
                int index = 0;
                // index counts the entries whose image id matches this item, and addSelectedPic
                // runs after every entry, so the last call decides the final state. For example,
                // the list [A, this, B] gives calls with 0, 1 and 1, and the badge shows 1.
                for (ImageMediaItem imageMediaItem : selectImgList) {
                    if (imageMediaItem.getImgId().equals(mItem.getImgId())) {
                        index++;
                        addSelectedPic(index, position);
                    } else {
                        addSelectedPic(index, position);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null or empty selection list hides the badge.
            removeSelectedPic(position);
        }
    }

    public void addSelectedPic(int maxSelectMargin, int position) {
        if (maxSelectMargin > 0) {
            selected_pic_tv.setText(maxSelectMargin + "");
            selected_pic_tv.setVisibility(VISIBLE);
            // Only photo cells touch the enlarge button, so on a camera tile it stays hidden.
            if(position!=0&&!mItem.isCamera()){
                img_big_view.setVisibility(GONE);
            }
        } else {
            selected_pic_tv.setVisibility(GONE);

            if(position!=0&&!mItem.isCamera()){
                if (hideBigView) {
                    img_big_view.setVisibility(GONE);
                } else {
                    img_big_view.setVisibility(VISIBLE);
                }
            }
        }

    }

    public void removeSelectedPic(int position) {
        selected_pic_tv.setVisibility(GONE);
        if(position!=0&&!mItem.isCamera()){
            if (hideBigView) {
                img_big_view.setVisibility(GONE);
            } else {
                img_big_view.setVisibility(VISIBLE);
            }
        }
    }


}
