/*
 * Adds spacing around each RecyclerView item. The sides that get space depend on the item's
 * column, taken from the span index in staggered mode or from adapter position modulo row
 * otherwise. Every item gets a full offset below.
 */
package com.valvito.canshowing.uilib.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class BaseDecoration(
    private var offset: Int,
    var row: Int = -1,var isStaggered: Boolean = false
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // This is -1 for a view no longer in the adapter. -1 % row is negative, so no column
        // branch matches.
        val itemPos: Int = parent.getChildAdapterPosition(view)
        // Here row acts as the span count. Outer spans get half the offset on their inner side
        // only, and middle spans get half on both sides.
        if (isStaggered) {
            val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            if (layoutParams.spanIndex == 0) {
                outRect.right = offset / 2
            } else if (layoutParams.spanIndex > 0 && layoutParams.spanIndex < row - 1) {
                outRect.left = offset / 2
                outRect.right = offset / 2
            } else if (layoutParams.spanIndex == row - 1) {
                outRect.left = offset / 2
            }
        } else {
            // With row -1, each item gets the full offset on its right. With row 1, no side offset
            // is set.
            if (row == -1) {
                outRect.right = offset
            } else if (row != 1) {
                when {
                    // For example, with row 3 and offset 20, position 4 gives 4 % 3 = 1, so it
                    // gets left 10 and right 10.
                    itemPos % row == 0 -> {
                        outRect.left = offset / 2
                    }
                    itemPos % row > 0 && itemPos % row < row - 1 -> {
                        outRect.left = offset / 2
                        outRect.right = offset / 2
                    }
                    itemPos % row == row - 1 -> {
                        outRect.right = offset / 2
                    }
                }
            }
        }

        outRect.bottom = offset
    }

}
