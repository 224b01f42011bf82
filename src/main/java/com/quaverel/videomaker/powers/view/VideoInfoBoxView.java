/*
 * Frame layout that shows an effect's group name and, when the effect's content exists, a summary
 * read from an SGGLView. For mp4 export the summary is the duration in seconds plus the photo
 * count; otherwise it is the photo count alone. setArtCutEffectRes must come before
 * initOrUpdateAllInfo, which does nothing while no effect is set. Each update changes only the
 * views it touches, so visibility left by an earlier call can remain.
 */
package com.quaverel.videomaker.powers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norratec.sggl.core.SGGLView;
import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

public class VideoInfoBoxView extends FrameLayout {
    public Context context;
    public ArtCutEffectRes artRes;
    public TextView groupNameText;
    public LinearLayout infoContainer;
    public LinearLayout videoTypeContainer;
    public TextView photoTypeText;
    public TextView photoNumText;
    public TextView durationText;

    public VideoInfoBoxView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VideoInfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoInfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VideoInfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Only stores the effect; the views change on the next initOrUpdateAllInfo call.
     */
    public void setArtCutEffectRes(ArtCutEffectRes artRes) {
       this.artRes = artRes;
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true puts the children inside this view, so initView can
        // find them.
        layoutInflater.inflate(R.layout.view_power_preview_video_info, this, true);
        initView();

    }

    private void initView() {
        groupNameText = (TextView) findViewById(R.id.preview_group_name);
        infoContainer = (LinearLayout) findViewById(R.id.preview_info_container);
        videoTypeContainer = (LinearLayout) findViewById(R.id.type_video);
        photoTypeText = (TextView) findViewById(R.id.type_photo);
        photoNumText = (TextView) findViewById(R.id.txt_photo_num);
        durationText = (TextView) findViewById(R.id.txt_duration);
    }

    public void initOrUpdateAllInfo(SGGLView sgglView) {

        if(artRes == null){
            return ;
        }
        if(artRes != null){
            // For a group name of Summer, the label reads @From Summer.
            groupNameText.setText(new StringBuilder("@From ").append(artRes.getGname()).toString());
        }
        // When the content is missing, only the info container is hidden; the group name set above
        // stays.
        if (artRes.isContentExits(context)) {
            setAndShowSubInfo(sgglView);
        } else {
            hideSubInfo();
        }
    }

    private void setAndShowSubInfo(SGGLView sggView) {
        if (sggView == null) {
            return ;
        }

        // With no model list, or with mp4 export but no play manager, nothing changes and the info
        // container keeps its earlier visibility.
        if (sggView.getModelList() != null) {
            if (sggView.exportTypeIsMp4() && sggView.getPlayManager() != null) {
                setAndShowVideoInfo(sggView);
            }

            if (!sggView.exportTypeIsMp4()) {
                setAndShowPhotoInfo(sggView);
            }
        }
    }

    private void setAndShowVideoInfo(SGGLView sggView) {
        // The cast applies to the milliseconds before dividing, and integer division drops the
        // remainder, so 65900 ms shows as 65.
        int totalTime = (int) sggView.getPlayManager().getTotalTimeMillis() / 1000;
        durationText.setText("" + totalTime);
        photoNumText.setText("" + sggView.getModelList().getModelNum());
        // Video mode hides the photo type label and shows the video type container instead.
        photoTypeText.setVisibility(GONE);
        videoTypeContainer.setVisibility(VISIBLE);
        infoContainer.setVisibility(VISIBLE);
    }

    private void setAndShowPhotoInfo(SGGLView sggView) {
        photoNumText.setText("" + sggView.getModelList().getModelNum());
        // Photo mode reverses that: the video type container is hidden and the photo type label
        // shown, with only the count updated.
        videoTypeContainer.setVisibility(GONE);
        photoTypeText.setVisibility(VISIBLE);
        infoContainer.setVisibility(VISIBLE);
    }

    private void hideSubInfo() {
        infoContainer.setVisibility(GONE);
    }
}
