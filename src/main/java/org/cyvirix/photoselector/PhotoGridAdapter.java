/*
 * Supplies PhotoItemView cells for a grid of ImageMediaItem entries, reusing recycled views and
 * recording each view it hands out in itemViews so that later bulk calls (clearing, pushing a new
 * added-items list) can reach cells that are not currently bound. A separate list of selected
 * image ids decides, each time a cell is bound, whether that cell's selection marker is shown.
 * Thumbnail width, cache count, the grid view and the added-items list are stored on the adapter
 * and handed to a cell only when getView binds it, so changing them affects cells from their next
 * bind on.
 */
package org.cyvirix.photoselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cyvirix.photoselector.service.ImageMediaItem;
import org.cyvirix.photoselector.view.PhotoItemView;

public class PhotoGridAdapter extends BaseAdapter {

	private static final String TAG = "PhotoGridAdapter";

	public List<ImageMediaItem> photoItems;
	private final Context mContext;
	private LayoutInflater mInflater;

	private GridView mGridView = null;

	private AbsListView.LayoutParams mImageViewLayoutParams;
	private int mThumbBitmapWidth = 0;
	private int mMaxCacheNum = 0;
	public boolean singleSelector = false;
	/**
	 * Handed to every cell at bind time, and pushed to already created cells by setItemClickAdd.
	 */
	public List<ImageMediaItem> addItemList;
	/**
	 * Used as an identity set: key and value are the same view, so each cell the grid ever created
	 * is recorded once and is never removed.
	 */
	public HashMap<PhotoItemView, PhotoItemView> itemViews = new HashMap<PhotoItemView, PhotoItemView>();

	/**
	 * May hold duplicates, because addToSelectImgList does not check before appending.
	 */
	private List<String> selectImgIdList = new ArrayList<String>();

	private ItemClick itemClick;

	/**
	 * If the same id is added twice, one removeFromSelectImgList call removes only one copy, and
	 * the cell stays marked.
	 */
	public void addToSelectImgList(String imgId) {
		selectImgIdList.add(imgId);
	}

	/**
	 * Reaches every recorded cell, visible or recycled, not just the ones on screen.
	 */
	public void clearAll() {
		Set<PhotoItemView> cnt = itemViews.keySet();
		for (PhotoItemView item : cnt) {
			item.clear();
		}

	}

	public void dispose() {
		Set<PhotoItemView> cnt = itemViews.keySet();
		for (PhotoItemView item : cnt) {
			item.clear();
		}
	}

	public PhotoGridAdapter(Context context, ItemClick itemClick,
			boolean singleSelector) {
		this.mContext = context;
		this.singleSelector = singleSelector;
		this.itemClick = itemClick;
		mInflater = LayoutInflater.from(context);

		mImageViewLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		// Returning 0 lets the grid be given this adapter before setPhotoItems has supplied a
		// list.
		if(photoItems == null) {
			return 0;
		}
		return photoItems.size();
	}

	@Override
	public Object getItem(int position) {
		return photoItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageMediaItem item = null;
		// A null list or an out-of-range position is caught here, and the grid gets an empty,
		// unbound cell instead of an exception.
		try {
			item = photoItems.get(position);

		} catch (Exception e) {
			return new PhotoItemView(mContext, this.singleSelector);
		}

		View ret = null;

		PhotoItemView photoItemView = null;
		if (convertView == null) {
			photoItemView = new PhotoItemView(this.mContext, this.singleSelector);
			ret = photoItemView;
		} else {
			photoItemView = (PhotoItemView) convertView;
			ret = photoItemView;
		}

		// Records a new cell on first sight so clearAll, dispose and setItemClickAdd can reach it
		// later.
		if (itemViews.get(photoItemView) == null) {
			itemViews.put(photoItemView, photoItemView);
		}

		if (this.mGridView != null) {
			photoItemView.setGridView(mGridView);
		}

		// The cell receives its position and the click callback, so cell events report positions
		// that the ItemClick implementer resolves through getItem.
		photoItemView.setDataItem(item, position, this.itemClick,
				this.addItemList, this.mThumbBitmapWidth,
				this.mMaxCacheNum);

		//选中标记
		if(this.selectImgIdList.contains(item.getImgId())) {
			// Visibility is set in both branches because a recycled cell may still show the marker
			// from the item it displayed before.
			View imgSelectView = photoItemView.findViewById(R.id.imgSelectView);
			imgSelectView.setVisibility(View.VISIBLE);
		}else{
			View imgSelectView = photoItemView.findViewById(R.id.imgSelectView);
			imgSelectView.setVisibility(View.INVISIBLE);
		}

		return ret;
	}

	/**
	 * remove(Object) drops the first matching entry; an id that is not present leaves the list
	 * unchanged.
	 */
	public void removeFromSelectImgList(String imgId) {
		if (selectImgIdList.contains(imgId)) {
			selectImgIdList.remove(imgId);
		}
	}

	/**
	 * Entries are copied, so later changes to the caller's list do not affect the markers; a null
	 * list throws in the loop.
	 */
	public void resetSelectImgList(List<String> selectList) {
		selectImgIdList.clear();
		for (String item : selectList) {
			selectImgIdList.add(item);
		}
	}

	public void setGridView(GridView view) {
		mGridView = view;
	}

	/**
	 * Stores the list for future binds, then pushes it to each recorded cell with -1 as the
	 * position argument; a cell that throws is logged and the loop goes on to the rest.
	 */
	public void setItemClickAdd(List<ImageMediaItem> addItemList) {
		this.addItemList = addItemList;

		Set<Map.Entry<PhotoItemView, PhotoItemView>> set = itemViews.entrySet();
		Iterator<Map.Entry<PhotoItemView, PhotoItemView>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<PhotoItemView, PhotoItemView> me = iterator.next();
			PhotoItemView item = me.getValue();
			try {
				item.addList(addItemList, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setPhotoItems(List<ImageMediaItem> photoItems) {
		this.photoItems = photoItems;
	}

	/**
	 * Read only in getView, so cells that are already bound keep the old width and cache count
	 * until they are rebound.
	 */
	public void setThumbBitmapInfo(int bitmapWidth, int cacheNum) {
		this.mThumbBitmapWidth = bitmapWidth;
		this.mMaxCacheNum = cacheNum;
	}

	/**
	 * Implemented by the fragment to receive cell events by grid position.
	 */
	public static interface ItemClick {

		public void onselectClick(int position);
		
		public void onBigClick(int position);
		
		public void onNextButtonShow(boolean isShow); 
	}

}
