/*
 * Shows a horizontal list of cutout effects held by the shared ArtCutoutEffectLibData singleton
 * and opens the preview screen for the tapped one. The activity registers as an Observer in
 * onCreate before it asks for data, and onDestroy unregisters it. Each notification rebuilds the
 * adapter on the UI thread from the singleton's current list. The adapter keeps the highlighted
 * index, which starts at 0, and moves the highlight when a row is tapped. Each row shows a bundled
 * drawable for two reserved ids, an animated GIF for icon URLs ending in ".gif", or a still bitmap
 * otherwise.
 */
package com.quaverel.videomaker.powers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.ArtCircularProgressView;
import com.quaverel.videomaker.cutouteffect.ArtCutoutEffectLibData;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;

/**
 * Observer of the effect data singleton. It is registered only between onCreate and onDestroy, so
 * notifications reach it only while the activity exists.
 */
public class PouwerUIActivity extends AppCompatActivity implements Observer {

    public RecyclerView contentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pouwer_uiactivity);

        // Registration comes before getData, so a notification raised by this load reaches the
        // activity.
        ArtCutoutEffectLibData.getInstance().addObserver(this);
        ArtCutoutEffectLibData.getInstance().getData(this,true);

        contentList = (RecyclerView) this.findViewById(R.id.cartoon_content_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that the singleton no longer holds or notifies this activity once it is
        // destroyed.
        ArtCutoutEffectLibData.getInstance().deleteObserver(this);
    }

    @Override
    public void update(final Observable observable, final Object o) {
        // The notifier may call update off the main thread, and views may only be touched on the
        // UI thread, so the whole rebuild is posted there.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The list is read from the singleton when the runnable runs, not taken from the
                // update argument.
                List<ArtCutEffectRes> effects = ArtCutoutEffectLibData.getInstance().getEffects();
                // Passing 0 as the selection means the first effect is highlighted again after
                // every refresh.
                RecyclerView.Adapter listAdapter = new ListAdapter(PouwerUIActivity.this,effects,0);
                // Each item gets 5dp on both sides, doubled at the ends. At a density of 2, inner
                // edges get 10px (20px between neighbours) and the outer edges of the first and
                // last items get 20px. Added once, as every update sets a new adapter on this list.
                if (contentList.getItemDecorationCount() == 0) contentList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        int itemSpace = ScreenInfoUtil.dip2px(PouwerUIActivity.this, 5);
                        outRect.left = itemSpace;
                        outRect.top = 0;
                        outRect.right = itemSpace;
                        outRect.bottom = 0;

                        // Uses the layout position, so the offsets match the item being laid out
                        // even while adapter changes are pending.
                        int pos = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
                        if(pos==0){
                            outRect.left = itemSpace*2;
                        }
                        // The layout manager's item count comes from the current adapter, so only
                        // the final item gets the doubled right edge.
                        if(pos== contentList.getLayoutManager().getItemCount()-1){
                            outRect.right = itemSpace*2;
                        }
                    }
                });
                contentList.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Adapter over the effect list it was given. selectIdx is the highlighted row; preIdx keeps
     * the old one only long enough to rebind it.
     */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<ArtCutEffectRes> effects;
        private int selectIdx = -1;
        private int preIdx = -1;

        public ListAdapter(Context context, List<ArtCutEffectRes> effects, int selectid) {
            this.mContext = context;
            this.effects = effects;
            this.selectIdx = selectid;
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty instead of failing.
            if (effects == null) {
                return 0;
            }
            return effects.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Selection is applied on every bind because holders are reused. A recycled holder
            // would otherwise keep another row's highlight.
            if (holder instanceof MyViewHolder) {
                ((MyViewHolder) holder).setData(position);
                ((MyViewHolder) holder).setSelected(selectIdx == position);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With attachToRoot set to false, the RecyclerView adds the view itself, while the
            // parent still supplies the layout params.
            View view = LayoutInflater.from(mContext).inflate(R.layout.art_item_cutout_view_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);

            if (holder instanceof MyViewHolder) {
                // nothing to release for recycled holders
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{
            private FrameLayout root;
            private FrameLayout root_con;
            private View select_logo;
            private ImageView img;
            private TextView name;
            private View progressContainer;
            private ArtCircularProgressView progressView;
            private ImageView select_alpha;

            /**
             * Looks up the child views once per holder, so binds never repeat findViewById.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                root_con = (FrameLayout) itemView.findViewById(R.id.root_con);
                root = (FrameLayout) itemView.findViewById(R.id.root);
                select_logo = itemView.findViewById(R.id.select_logo);
                img = (ImageView) itemView.findViewById(R.id.img);
                name = (TextView) itemView.findViewById(R.id.name);
                progressContainer = itemView.findViewById(R.id.progressContainer);
                progressView = (ArtCircularProgressView) itemView.findViewById(R.id.progress);
                select_alpha = (ImageView) itemView.findViewById(R.id.select_alpha);
                return;
            }

            public void setData(int position) {
                try {
                    // Hidden on every bind; nothing in this adapter makes it visible.
                    progressContainer.setVisibility(View.GONE);
                    ArtCutEffectRes listBean = effects.get(position);
                    int width = ScreenInfoUtil.dip2px(ListAdapter.this.mContext, 85);
                    int height = ScreenInfoUtil.dip2px(ListAdapter.this.mContext, 45);
                    int gifwidth = ScreenInfoUtil.dip2px(ListAdapter.this.mContext, 85);
                    // The two reserved unique ids load bundled drawables. They are tested first,
                    // so the icon URL of those entries is never read.
                    if(listBean.getUniqueId().equals("addresrabsd")){
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(height, gifwidth);
                        Glide.with(mContext)
                                .load(R.drawable.poste_item_add_icon)
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                                .into(img);
                    }
                    else if(listBean.getUniqueId().equals("noneresrabs")){
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(height, gifwidth);
                        Glide.with(mContext)
                                .load(R.drawable.poste_item_none_icon)
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                                .into(img);
                    }
                    else if(listBean.getIconUrl().endsWith(".gif")){
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(width, gifwidth);
                        Glide.with(mContext)
                                .asGif()
                                .load(listBean.getIconUrl())
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                                .into(img);
                    }
                    else {
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(width, gifwidth);
                        Glide.with(mContext)
                                .asBitmap()
                                .load(listBean.getIconUrl())
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                                .into(img);
                    }

                    // The listener reads the position when the tap happens rather than capturing
                    // the bound position, because rows can move after binding.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = getAdapterPosition();
                            // NO_POSITION means the holder is being removed or its data changed
                            // before the next layout, so the tap is ignored.
                            if (position == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // The preview reads the tapped effect, with its unique id, under "effect_res".
                            mContext.startActivity(new Intent(mContext, PowerPreviewActivity.class).putExtra("effect_res", effects.get(position)));
                            // Tapping the row that is already highlighted still opens the preview
                            // but skips the rebind.
                            if (position == selectIdx) {
                                return;
                            }
                            // Example: selectIdx 0, tap row 3 gives preIdx 0 and selectIdx 3. Rows
                            // 0 and 3 are rebound, so row 0 loses the highlight and row 3 gains
                            // it.
                            preIdx = selectIdx;
                            selectIdx = position;
                            notifyItemChanged(preIdx);
                            notifyItemChanged(selectIdx);
                        }
                    });
                } catch (Exception e2) {
                    // On any failure during binding, the pending Glide request is cleared and the
                    // image emptied, so a reused holder cannot show the previous row's icon.
                    e2.printStackTrace();
                    Glide.with(mContext).clear(img);
                    img.setImageDrawable(null);
                }
            }

            /**
             * Setting the item view's selected state lets state-based drawables react. The logo
             * and the overlay are visible only on the selected row.
             */
            public void setSelected(boolean selected) {
                itemView.setSelected(selected);
                select_logo.setVisibility(selected ? View.VISIBLE : View.GONE);
                select_alpha.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }
    }
}
