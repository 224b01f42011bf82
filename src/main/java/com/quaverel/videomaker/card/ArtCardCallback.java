/*
 * Drives a stacked card deck in a RecyclerView through ItemTouchHelper, where cards can be swiped
 * in all four directions but not dragged. While the top card moves, the cards beneath it scale up
 * and rise in proportion to how far it has travelled, measured against half the list width. A
 * finished swipe moves that item's data to the front of the list, reports the new last item as
 * selected and refreshes the whole adapter.
 */
package com.quaverel.videomaker.card;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

import java.util.List;

public class ArtCardCallback extends ItemTouchHelper.SimpleCallback {

  private OnItemChange mOnItemChange;

  public RecyclerView recyclerView;

  public RecyclerView.Adapter adapter;

  public List<ArtCutEffectRes> effectResList;

  public ArtCardCallback(RecyclerView recyclerView, RecyclerView.Adapter adapter, List effectResList){
    // Passes no drag directions and all four swipe directions.
    this(0 ,ItemTouchHelper.UP|ItemTouchHelper.DOWN|ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT , recyclerView , adapter , effectResList );
  }

  public ArtCardCallback(int dragDirs, int swipeDirs , RecyclerView recyclerView, RecyclerView.Adapter adapter, List effectResList) {
    super(dragDirs, swipeDirs);

    this.recyclerView = recyclerView;
    this.adapter = adapter;
    this.effectResList = effectResList;
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    return false;
  }

  /**
   * Half the RecyclerView width. A card moved this far in any direction counts as fully swiped for
   * the scaling below.
   */
  public float getThreshold(RecyclerView.ViewHolder viewHolder){
    return recyclerView.getWidth() * 0.5f;
  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

    try {
      // Selection passes down to child views, so effect views in the card can start only while the
      // card is still and pause while it moves.
      viewHolder.itemView.setSelected(dX == 0f && dY == 0f);
    }catch (Exception e){
      e.printStackTrace();
    }

    // Straight-line distance swiped. For example, dX 300 and dY 400 give 500; in a list 1000 px
    // wide the threshold is 500, so fraction becomes 1.
    double swipValue = Math.sqrt(dX * dX + dY * dY);

    //fraction that the card has been swiped
    double fraction = swipValue / getThreshold(viewHolder);
    //cap the fraction at 1 - if the item is dragged beyond the threshold
    if (fraction > 1) {
      fraction = 1;
    }

    int childCount = recyclerView.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View childView = recyclerView.getChildAt(i);
      // Level 0 is the last child, the top card, which is left to the default swipe drawing. Each
      // lower card starts at scale 1 - SCALE_GAP * level and grows by SCALE_GAP * fraction toward
      // the level above it.
      int level = childCount - i - 1;
      if (level > 0) {
        childView.setScaleX((float) (1 - ArtCardConfig.SCALE_GAP * level + ArtCardConfig.SCALE_GAP * fraction));
        // Cards at level MAX_SHOW_COUNT - 1 or deeper change only their X scale.
        if (level < ArtCardConfig.MAX_SHOW_COUNT - 1) {
          childView.setScaleY((float) (1 - ArtCardConfig.SCALE_GAP * level + ArtCardConfig.SCALE_GAP * fraction));
          childView.setTranslationY((float) (ArtCardConfig.TRANS_Y_GAP * level - ArtCardConfig.TRANS_Y_GAP * fraction));
        }
      }
    }
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    if(viewHolder instanceof ArtICardInterface){
      ((ArtICardInterface) viewHolder).onSwiped();
    }

    // Removing the item at its layout position and inserting it at index 0 rotates the list by
    // one.
    ArtCutEffectRes effectRes = effectResList.remove(viewHolder.getLayoutPosition());
    //Then move the swiped item to the front of the list
    effectResList.add(0 , effectRes);

    if(mOnItemChange != null){
      // The last item is the new top card (the last child is drawn on top).
      mOnItemChange.onItemSelect(effectResList.get(effectResList.size() - 1));
    }

    //Finally refresh CardView
    adapter.notifyDataSetChanged();
  }

  public void setOnItemChange(OnItemChange onItemChange){
    mOnItemChange = onItemChange;
  }

  public interface OnItemChange{
    void onItemSelect(ArtCutEffectRes effectRes);
  }

}
