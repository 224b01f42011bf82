/*
 * Keeps the chosen photos twice, as the items list and as child views of itemContainer in the same
 * order, and keeps the two in step: addItem appends to both, a delete removes the same index from
 * both, and removeAll clears both. The listener hears each delete and, through ClickToNext, gets
 * the chosen photos as file Uris together with a copy of the items.
 */
package org.cyvirix.photoselector.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cyvirix.photoselector.R;
import org.cyvirix.photoselector.service.ImageMediaItem;

/**
 * Strip of the chosen photos, each with a delete button; the same photo may be chosen more than
 * once. Reports deletes and the "next" tap to its OnChooseClickListener.
 */
public class PhotoChooseBarView extends FrameLayout {

    private final List<ImageMediaItem> items = new ArrayList<ImageMediaItem>();
    private LinearLayout itemContainer;
    private OnChooseClickListener listener;
    /**
     * Cap on chosen photos; addItem silently ignores items past it, and lowering it with setMax
     * does not drop items already added.
     */
    private int max = 9;

    public PhotoChooseBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_photo_choose_bar, this);
        itemContainer = findViewById(R.id.choose_bar_container);
    }

    public void setOnChooseClickListener(OnChooseClickListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void addItem(final ImageMediaItem item) {
        if (items.size() >= max) {
            return;
        }
        items.add(item);
        // Inflated with attachToRoot false so the container's layout params apply, while the view
        // itself is added only at the end, after its delete listener is set.
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_choose_bar_item, itemContainer, false);
        ImageView img = itemView.findViewById(R.id.choose_item_img);
        Glide.with(getContext()).load(item.getImgUri()).apply(new RequestOptions().centerCrop()).into(img);
        itemView.findViewById(R.id.choose_item_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time, not captured at add time, because earlier
                // deletes shift positions; since list and children share one order, it is also the
                // item's list index. Example: of photos A, B, C, deleting A and then C finds C at
                // index 1.
                int index = itemContainer.indexOfChild(itemView);
                if (index < 0) {
                    return;
                }
                itemContainer.removeViewAt(index);
                ImageMediaItem removed = items.remove(index);
                if (listener != null) {
                    listener.ItemDelete(removed);
                }
            }
        });
        itemContainer.addView(itemView);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns a new list, so a caller that changes it leaves the strip's own list as it was.
     */
    public List<ImageMediaItem> getMediaItem() {
        return new ArrayList<ImageMediaItem>(items);
    }

    /** The chosen photos as file Uris, in the order they were chosen. */
    public List<Uri> getChoosedUris() {
        List<Uri> uris = new ArrayList<Uri>();
        for (ImageMediaItem item : items) {
            uris.add(Uri.fromFile(new File(item.getData())));
        }
        return uris;
    }

    public void ClickToNext() {
        if (listener != null) {
            listener.choosedClick(getChoosedUris(), getMediaItem());
        }
    }

    /** Clears the strip and tells the listener once, as after a delete. */
    public void removeAll() {
        items.clear();
        itemContainer.removeAllViews();
        if (listener != null) {
            listener.ItemDelete(null);
        }
    }

    /**
     * Only clears the thumbnails' bitmaps; the items and their views stay in place.
     */
    public void dispose() {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            ((ImageView) itemContainer.getChildAt(i).findViewById(R.id.choose_item_img)).setImageBitmap(null);
        }
    }

    public interface OnChooseClickListener {
        void choosedClick(List<Uri> paths, List<ImageMediaItem> photo);

        void ItemDelete(ImageMediaItem photo);
    }
}
