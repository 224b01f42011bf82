/*
 * Hosts a GridView of photo thumbnails backed by PhotoGridAdapter, sizing thumbnails from the
 * screen dimensions, column count and spacing, and relaying cell events (select, enlarge,
 * next-button visibility) and a scroll offset to an OnPhotoItemSelected listener.
 * setSingleSelector has to be called before onCreateView, because it chooses the layout and the
 * cell mode. setDisplayData builds a fresh adapter on every call and wires a callback that
 * resolves positions through whichever adapter is current at click time. Column count and spacing
 * are kept in fields, so they can be set before the view exists and are applied in onCreateView.
 * The selection methods delegate to the adapter, so they need setDisplayData or onCreateView to
 * have run first.
 */
package org.cyvirix.photoselector;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.cyvirix.photoselector.service.ImageMediaItem;
import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;

public class PhotoGridFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "PhotoGridFragment";
	private GridView mGridView;
	private PhotoGridAdapter mAdapter;
	private boolean isSingleSelector = false;
	private Context context;
	private List<ImageMediaItem> mData;
	private int thumbPicWidth = 0;
	/**
	 * Used as a divisor when sizing thumbnails, so it must stay above zero.
	 */
	private int gridColumnCnt = 4;
	private int GridColumnSpacingPix = 0;
	private int GridRowSpacingPix = 0;

	/**
	 * Filled in by setDisplayData; if onCreateView creates the adapter before that, the adapter
	 * receives null.
	 */
	public PhotoGridAdapter.ItemClick itemClick;

	public PhotoGridFragment() {
	}

	/**
	 * The width is stored under the key that onCreate reads back.
	 */
	public static PhotoGridFragment newInstance(int thumbPicWidth) {
		PhotoGridFragment fragment = new PhotoGridFragment();
		Bundle args = new Bundle();
		args.putInt("thumbPicWidth", thumbPicWidth);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * onCreate does not read "tag", so thumbPicWidth stays 0 for fragments created this way.
	 */
	public static PhotoGridFragment newInstance(String tag) {
		PhotoGridFragment fragment = new PhotoGridFragment();
		Bundle args = new Bundle();
		args.putString("tag", tag);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Throws if no adapter exists yet, that is, before setDisplayData or onCreateView.
	 */
	public void addToSelectImgList(String imgId) {
		mAdapter.addToSelectImgList(imgId);
	}

	public void atTopList() {
		if (mGridView != null) {
			mGridView.smoothScrollToPositionFromTop(0, 0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void clearBitmapMemory() {
		if(this.mAdapter != null) {
			this.mAdapter.clearAll();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);

		try {
			// getArguments() is null when the public constructor is used directly; the exception
			// is caught and the width stays 0.
			thumbPicWidth = getArguments().getInt("thumbPicWidth");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A context given through setContext takes precedence over the host activity.
		if (context == null) {
			context = this.getActivity();
		}

		View layoutView = null;

		if(this.isSingleSelector) {
			layoutView = inflater.inflate(
					R.layout.single_image_grid_fragment, container, false);
		}else{
			layoutView = inflater.inflate(
					R.layout.mult_image_grid_fragment, container, false);
		}
		mGridView = (GridView) layoutView.findViewById(R.id.gridView);
		mGridView.setNumColumns(this.gridColumnCnt);
		mGridView.setVerticalSpacing(this.GridRowSpacingPix);
		mGridView.setHorizontalSpacing(this.GridColumnSpacingPix);

		// An adapter already built by setDisplayData is kept, so data supplied before the view
		// existed is shown.
		if (mAdapter == null) {
			mAdapter = new PhotoGridAdapter(getActivity(), this.itemClick,
					this.isSingleSelector);
			mAdapter.registerDataSetObserver(new MyDataSetObserver());
		}

		mAdapter.setGridView(this.mGridView);

		// Example: a 1080 px wide, 1920 px tall screen with 4 columns and 8 px spacing gives ww =
		// (1080 - 5*8)/4 = 260 and cnt = 3 + 4*(1920/260 + 2) = 3 + 4*9 = 39, roughly a screenful
		// of cells plus two extra rows plus 3.
		int ww = (ScreenInfoUtil.screenWidth(context) - (gridColumnCnt + 1)
				* GridColumnSpacingPix) / gridColumnCnt;
		int cnt = 3 + gridColumnCnt
				* (ScreenInfoUtil.screenHeight(context) / ww + 2);

		this.mAdapter.setThumbBitmapInfo(ww, cnt);

		mGridView.setAdapter(mAdapter);

		mGridView
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Reports the offset only when the scroll state changes (start, fling,
						// stop), not on every frame of the scroll.
						if (itemSelectedListener != null) {
							itemSelectedListener.onDistanceTop(getScrollY());
						}
					}
				});

		mGridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false leaves touches to the grid's own scrolling and click handling.
				return false;
			}
		});

		return layoutView;
	}

	/**
	 * Estimates the pixel offset as rows above the first visible row times the row height, plus
	 * how far that row's top is hidden; for example, first position 9 with 4 columns, a 260 px row
	 * and a top of -50 gives 2*260 + 50 = 570.
	 */
	public int getScrollY() {
		View c = mGridView.getChildAt(0); // this is the first visible row
		if (c == null) {
			return 0;
		}
		int scrollY = -c.getTop();
		int firstPos = mGridView.getFirstVisiblePosition();
		return (firstPos / gridColumnCnt) * c.getHeight() + scrollY; // assuming every row is of
													// the same height

	}

	@Override
	public void onDestroy() {
		// Clears the cells before the fragment is torn down.
		clearBitmapMemory();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void removeFromSelectImgList(String imgId) {
		mAdapter.removeFromSelectImgList(imgId);

	}

	public void resetSelectImgList(List<String> selectList) {
		mAdapter.resetSelectImgList(selectList);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDisplayData(List<ImageMediaItem> data, boolean singleSelect) {
		// Clears the cells of the adapter being replaced; selection ids held by that adapter are
		// not carried over to the new one.
		clearBitmapMemory();
		mData = data;

		itemClick = new PhotoGridAdapter.ItemClick() {

			@Override
			public void onselectClick(int position) {
				if (itemSelectedListener != null) {
					// The lookup uses mAdapter at click time, so positions resolve against the
					// adapter that is current when the click happens.
					ImageMediaItem item = (ImageMediaItem) mAdapter.getItem(position);
					itemSelectedListener.photoItemSelected(item, null);
				}
			}

			@Override
			public void onBigClick(int position) {
				if (itemSelectedListener != null) {
					ImageMediaItem item = (ImageMediaItem) mAdapter.getItem(position);
					itemSelectedListener.onBigPhotoView(item);
				}
			}

			@Override
			public void onNextButtonShow(boolean isShow) {
				if (itemSelectedListener != null) {
					itemSelectedListener.onNextShow(isShow);
				}
			}
		};

		mAdapter = new PhotoGridAdapter(context, this.itemClick,
				this.isSingleSelector);
		mAdapter.setGridView(this.mGridView);
		mAdapter.registerDataSetObserver(new MyDataSetObserver());
		mAdapter.setPhotoItems(data);

		// Before onCreateView has run, only the adapter is prepared, and onCreateView later
		// attaches and sizes it.
		if (mGridView != null) {
			mGridView.setAdapter(mAdapter);
			mGridView.setNumColumns(this.gridColumnCnt);
			mGridView.setVerticalSpacing(this.GridRowSpacingPix);
			mGridView.setHorizontalSpacing(this.GridColumnSpacingPix);
			
			int ww = (ScreenInfoUtil.screenWidth(context) - (gridColumnCnt + 1)
					* GridColumnSpacingPix) / gridColumnCnt;
			int cnt = 3 + gridColumnCnt
					* (ScreenInfoUtil.screenHeight(context) / ww + 2);

			this.mAdapter.setThumbBitmapInfo(ww, cnt);
		}
	}

	/**
	 * Recomputes the thumbnail size for the new count, but cells pick it up only when they are
	 * rebound.
	 */
	public void setGrideColumnCnt(int columnCnt) {
		gridColumnCnt = columnCnt;

		if(mGridView != null) {
			mGridView.setNumColumns(gridColumnCnt);
			
			if(this.mAdapter != null) {
				int ww = (ScreenInfoUtil.screenWidth(context) - (gridColumnCnt + 1)
						* GridColumnSpacingPix) / gridColumnCnt;
				int cnt = 3 + gridColumnCnt
						* (ScreenInfoUtil.screenHeight(context) / ww + 2);
	
				this.mAdapter.setThumbBitmapInfo(ww, cnt);
			}
		}
	}

	/**
	 * Thumbnail sizes are not recomputed here; the new spacing enters the width only at the next
	 * setDisplayData, onCreateView or column-count change.
	 */
	public void setGridViewColumnSpacing(int horizontalSpacing,
			int verticalSpacing) {
		this.GridColumnSpacingPix = horizontalSpacing;
		this.GridRowSpacingPix = verticalSpacing;
		if(this.mGridView != null) {
			this.mGridView.setVerticalSpacing(this.GridRowSpacingPix);
			this.mGridView.setHorizontalSpacing(this.GridColumnSpacingPix);
		}
	}
	
	/**
	 * May be null; every relay checks it before calling.
	 */
	private OnPhotoItemSelected itemSelectedListener;

	public void setOnPhotoItemSelected(OnPhotoItemSelected l) {
		itemSelectedListener = l;
	}

	public interface OnPhotoItemSelected {
		public void photoItemSelected(ImageMediaItem item, View view);
		
		public void onDistanceTop(int value);
		
		public void onBigPhotoView(ImageMediaItem item);
		
		public void onNextShow(boolean isShow);
	}

	/**
	 * Registered on each adapter; both callbacks do nothing.
	 */
	public class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {

		}

		@Override
		public void onInvalidated() {

		}
	}

	/**
	 * Read by onCreateView to choose the layout, and by adapter construction to choose the cell
	 * mode.
	 */
	public void setSingleSelector(boolean isSingleSelector) {
		this.isSingleSelector = isSingleSelector;
	}

	public void setThumbPicWidth(int thumbPicWidth) {
		this.thumbPicWidth = thumbPicWidth;
	}
	
	/**
	 * Forwards to the adapter, which needs to exist, and so updates cells that are already
	 * created.
	 */
	public void itemAdd(List<ImageMediaItem> addItemList) {
		mAdapter.setItemClickAdd(addItemList);
	}
	
	public void dispose() {
		if(this.mAdapter != null) {
			this.mAdapter.dispose();
		}
	}
}
