/*
 * Adapts a list of item groups, one per row, into rows showing a title, the group's item count and
 * a rounded thumbnail loaded through Glide. setBuckets must run before the list asks for a count,
 * since getCount and getView read bucketItems directly. Each holder created for an inflated row is
 * kept so that dispose can blank the images of every row view made so far.
 */
package org.cyvirix.photoselector.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.cyvirix.photoselector.R;
import org.cyvirix.photoselector.service.ImageMediaItem;
import org.cyvirix.photoselector.service.MediaBucket;

public class BucketListAdapter extends BaseAdapter {
    /**
     * Supplies row titles by position; consulted before falling back to an item's own display
     * name.
     */
    public MediaBucket bucket;
    /**
     * One inner list per row, indexed by the same position the list view uses.
     */
    public List<List<ImageMediaItem>> bucketItems;
    private Context context;
    private LayoutInflater mInflater;
    private ListView mListView;
    /**
     * Grows by one for each newly inflated row and is never trimmed here.
     */
    private List<ViewHolder> holderArray = new ArrayList<ViewHolder>();

    public BucketListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void dispose() {
        for (int i = 0; i < holderArray.size(); i++) {
            holderArray.get(i).img.setImageBitmap(null);
        }
    }

    /**
     * Returns the bucket's name for this position; if that is null, falls back to the display name
     * of the item at index 1, and stays null when the row has one item or none.
     */
    public String getBuckDisName(int position) {
        String s = bucket.getLisetName(position);
        if (s == null) {
            if (bucketItems.get(position).size() > 1) {
                s = bucketItems.get(position).get(1).getBuketDisplayName();
            }
        }
        return s;
    }

    @Override
    public int getCount() {
        return bucketItems.size();
    }

    @Override
    public Object getItem(int position) {
        return bucketItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null bucket ID on the first item gives 0; otherwise Long.parseLong is used, which
        // throws NumberFormatException for a non-numeric ID.
        if (bucketItems.get(position).get(0).getBuketId() == null) {
            return 0;
        }
        return Long.parseLong(bucketItems.get(position).get(0).getBuketId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_list_bucket, null);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            convertView.setTag(holder);
            holderArray.add(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row is cleared first, so any exception while binding, such as an empty item list,
        // leaves the fields not yet set blank.
        holder.title.setText(null);
        holder.info.setText(null);
        // Clearing the Glide request keeps an earlier load for a recycled row from landing in this
        // image view.
        Glide.with(context).clear(holder.img);
        try {
            String bid = bucketItems.get(position).get(0).getBuketId();
            String s = getBuckDisName(position);
            holder.title.setText(s);

            // The count shown is the full size of the inner list, including the item at index 0.
            int cc = bucketItems.get(position).size();
            holder.info.setText(String.valueOf(cc));
            ImageMediaItem item = bucketItems.get(position).get(0);
            // A first item that is null or has an empty bucket ID is replaced by the second item
            // when there are at least two; otherwise the first item is used as it is.
            if (item == null || TextUtils.isEmpty(item.getBuketId())) {
                if (bucketItems.get(position).size() >= 2) {
                    item = bucketItems.get(position).get(1);
                }
            }
            // If the item is still null here, getImgUri throws, the catch swallows it and the
            // image stays cleared.
            loadLocalImageMain(context, item, holder.img);
        } catch (Exception e) {

        }

        return convertView;
    }

    public void setBuckets(MediaBucket bucket, List<List<ImageMediaItem>> bucketItems) {
        this.bucket = bucket;
        this.bucketItems = bucketItems;
    }

    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    /**
     * The 5 passed to CornersTransform is scaled by screen density, so at a density of 3.0 the
     * corners have a 15 px radius; dontAnimate shows the result without a transition.
     */
    public static void loadLocalImageMain(Context context, ImageMediaItem item, ImageView imageView) {
        RequestOptions options = new RequestOptions().fitCenter();

        RequestOptions ro = options.transform(new CornersTransform(5)).dontAnimate();
        Glide.with(context).asDrawable().load(item.getImgUri()).thumbnail().apply(ro).into(imageView);
    }

    public final class ViewHolder {
        public ImageView img;
        public Bitmap iconBitmap;
        public TextView title;
        public TextView info;
    }

}
