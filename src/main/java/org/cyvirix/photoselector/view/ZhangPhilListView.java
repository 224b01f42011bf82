/*
 * A ListView that allows a larger vertical overscroll while the list is moving toward later rows.
 * A wrapper installed by setOnScrollListener compares the first visible position on each scroll
 * callback with the previous one, setting isDown when it rises and clearing it when it falls.
 * overScrollBy reads that flag and enlarges the range and overscroll limit it passes to the
 * framework. isDown is only changed in the wrapper's onScroll, so direction tracking starts once
 * setOnScrollListener has been called.
 */
package org.cyvirix.photoselector.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.ListView;

public class ZhangPhilListView extends ListView {
    /**
     * Set once in init from MAX_OVERSCROLL_Y in dp; for example, a density of 2.0 gives 300 px.
     */
    private int newMaxOverScrollY;// 扩展后的值
    private static final int MAX_OVERSCROLL_Y = 150;
    /**
     * Multiplies the vertical scroll range handed to the framework while isDown is true.
     */
    private static final float SCROLL_RANGE = 2.0f;
    /**
     * First visible position from the last onScroll call in which it changed; the next call
     * compares against it to infer direction.
     */
    private int lastVisibleItemPosition = 0;
    /**
     * True while the list is touch-scrolling or flinging, false once it goes idle.
     */
    private boolean scrollFlag = false;
    private boolean isDown = false;
    private Context mContext;

    public ZhangPhilListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ZhangPhilListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density = metrics.density;

        // The cast truncates: a density of 1.5 gives 225 px, and 1.33 gives 199 px rather than
        // 199.5.
        newMaxOverScrollY = (int) (MAX_OVERSCROLL_Y * density);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                int maxOverScrollY, boolean isTouchEvent) {
        // With isDown true and scrollRangeY 1000, the framework receives 2000 and
        // newMaxOverScrollY; with isDown false, all values pass through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, isDown ? (int) (scrollRangeY * SCROLL_RANGE) : scrollRangeY,
                maxOverScrollX, isDown ? newMaxOverScrollY : maxOverScrollY, isTouchEvent);
    }

    @Override
    public void setOnScrollListener(final OnScrollListener l) {
        // The caller's listener is wrapped rather than registered directly, so direction tracking
        // runs beside it; passing null still installs the wrapper, which then only tracks.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // SCROLL_STATE_IDLE：屏幕停止滚动时为0；；
                    // SCROLL_STATE_TOUCH_SCROLL：屏幕滚动且用户仍在触碰或手指还在屏幕上时为1；；
                    // SCROLL_STATE_FLING：随用户的手指离开屏幕后继续滚动时为2；；
                    case 0:
                        scrollFlag = false;
                        int lastVisiblePosition = getLastVisiblePosition();
                        int itemCount = getCount();
                        int firstvisbileposition = getFirstVisiblePosition();
                        break;
                    case 1:
                        scrollFlag = true;
                        break;
                    case 2:
                        scrollFlag = true;
                        break;
                }
                // Forwarded after scrollFlag is updated, so the caller's listener sees the new
                // value.
                if (l != null) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The caller is notified before isDown changes, so during this callback it still
                // sees the previous direction.
                if (l != null) {
                    l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                int visibleItemPosition = firstVisibleItem;
                if (visibleItemPosition < lastVisibleItemPosition) {
                    isDown = false;
                } else if (visibleItemPosition > lastVisibleItemPosition) {
                    isDown = true;
                } else {
                    // The first visible row is unchanged, so both the direction and the stored
                    // position keep their previous values.
                    return;
                }
                lastVisibleItemPosition = visibleItemPosition;
            }
        });
    }
}
