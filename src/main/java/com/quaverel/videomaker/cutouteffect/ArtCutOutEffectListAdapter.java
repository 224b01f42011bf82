/*
 * Binds a list of effect resources into RecyclerView rows and reports taps to a listener along
 * with the current group name. Each row is an image with lock/new/hot and music badges.
 * onCreateViewHolder inflates a row, and MyViewHolder.setData sizes it to half the screen width at
 * the image's aspect ratio. setData then loads the picture with Glide as a GIF or a bitmap
 * depending on the URL suffix, and sets the badges. Any failure during binding is caught and
 * printed, and the row is left as it was.
 */
package com.quaverel.videomaker.cutouteffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

import java.util.List;

import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;

public class ArtCutOutEffectListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * The list is held, not copied, and may be null; getItemCount reports 0 in that case.
     */
    private List<ArtCutEffectRes> effects;
    private EffectItemClickLinstener mEffectItemClickLinstener;
    /**
     * Read at tap time, not at bind time, so a later setGroupName changes what rows that are
     * already bound report.
     */
    private String groupName;

    public void setEffectItemClickLinstener(EffectItemClickLinstener effectItemClickLinstener) {
        mEffectItemClickLinstener = effectItemClickLinstener;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArtCutOutEffectListAdapter(Context context, List<ArtCutEffectRes> effects) {
        mContext = context;
        this.effects = effects;
    }

    @Override
    public int getItemCount() {
        if (effects == null) {
            return 0;
        }
        return effects.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Only rows created by onCreateViewHolder are bound; other holder types are left
        // untouched.
        if (viewHolder instanceof MyViewHolder)
            ((MyViewHolder) viewHolder).setData(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it; RecyclerView attaches it later.
        View view = LayoutInflater.from(mContext).inflate(R.layout.art_adapter_item_cutout_lib, viewGroup, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        private ImageView icon_hot;
        private ImageView icon_music;
        private FrameLayout root;

        public MyViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            img = itemView.findViewById(R.id.img);
            icon_hot = itemView.findViewById(R.id.icon_hot);
            icon_music = itemView.findViewById(R.id.icon_music);
        }

        public void setData(final int position) {
            try {
                final ArtCutEffectRes cutEffectRes = (ArtCutEffectRes) effects.get(position);
                // Multiplying before dividing keeps precision in integer math. A 1080 px screen
                // gives dw = 540, and a 300 by 400 image gives dh = 540 * 400 / 300 = 720. An
                // image width of 0 throws ArithmeticException, which the catch below handles.
                int dw = ScreenInfoUtil.screenWidth(mContext) / 2;
                int dh = dw * cutEffectRes.getImageHeight() / cutEffectRes.getImageWidth();
                ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                layoutParams.width = dw;
                layoutParams.height = dh;
                root.setLayoutParams(layoutParams);

                // The suffix test is case-sensitive, so a URL ending in ".GIF" takes the bitmap
                // path.
                if(cutEffectRes.getImgUrl().endsWith(".gif")) {

                    RequestBuilder<GifDrawable> requestBuilder = Glide.with(mContext)
                            .asGif()
                            .load(cutEffectRes.getImgUrl());
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    // Both branches clip the corners to a 4 dp radius, converted to pixels for
                    // this screen.
                    requestBuilder
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(ScreenInfoUtil.dip2px(mContext, 4))))
                            .into(img);
                }else{

                    RequestBuilder<Bitmap> requestBuilder = Glide.with(mContext)
                            .asBitmap()
                            .load(cutEffectRes.getImgUrl());
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    requestBuilder
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(ScreenInfoUtil.dip2px(mContext, 4))))
                            .into(img);
                }

                //设置 是否 lock, 是否 hot 信息
                if (cutEffectRes.getIs_lock() > 0) {
                    icon_hot.setVisibility(View.VISIBLE);
                    icon_hot.setImageResource(R.drawable.art_icon_item_lock);
                } else {
                    // Reached only when the item is unlocked. New wins over hot, and lock wins
                    // over both, so at most one of the three icons shows.
                    if (cutEffectRes.getIs_new() > 0) {
                        icon_hot.setVisibility(View.VISIBLE);
                        icon_hot.setImageResource(R.drawable.art_icon_item_new);
                    } else if (cutEffectRes.getIs_hot() > 0) {
                        icon_hot.setVisibility(View.VISIBLE);
                        icon_hot.setImageResource(R.drawable.art_icon_item_hot);
                    } else {
                        // INVISIBLE rather than GONE keeps the badge's space in the layout, and
                        // setting it here clears a badge left over from a recycled row.
                        icon_hot.setVisibility(View.INVISIBLE);
                    }
                }
                if (cutEffectRes.getIs_music() > 0) {
                    icon_music.setVisibility(View.VISIBLE);
                    icon_music.setImageResource(R.drawable.art_icon_item_music);
                } else {
                    icon_music.setVisibility(View.INVISIBLE);
                }
                // position is captured at bind time, so the handler rechecks it against the list's
                // current size before reading. Taps do nothing when no listener is set.
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mEffectItemClickLinstener != null) {
                            if (effects != null && position >= 0 && position < effects.size()) {
                                mEffectItemClickLinstener.onItemClicked(groupName, effects.get(position));
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the host to receive the tapped resource together with the adapter's group
     * name.
     */
    public interface EffectItemClickLinstener {
        void onItemClicked(String groupName, ArtCutEffectRes cutEffectRes);
    }
}
