/*
 * Adds horizontal gaps to a RecyclerView around group boundaries given as adapter positions. The
 * first item always gets a fixed 15 px left inset. An item whose position equals a boundary gets
 * `spacing` on its right, and the item right after it gets `spacing` on its left. Every other item
 * gets no offset.
 */
package com.prilaren.nineties.activity.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 用来对RecyclerView中每个Item设置偏移量。
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    int spacing;
    int[] groupBoundaries;

    public ItemSpacingDecoration(int spacing, int[] groupBoundaries) {
        this.spacing = spacing;
        this.groupBoundaries = groupBoundaries;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = 15;
            return;
        }

        if (groupBoundaries == null) {
            return;
        }

        // The boundaries are read in ascending order, and the loop returns at the first boundary
        // above the position. With {3, 7} and spacing 12: position 3 gets right = 12, position 4
        // gets left = 12, and position 5 stops at 7 with no offset. Unsorted boundaries after a
        // larger one are never reached.
        for (int i = 0; i < groupBoundaries.length; i ++) {
            if (parent.getChildAdapterPosition(view) < groupBoundaries[i]) {
                return;
            }

            if (parent.getChildAdapterPosition(view) == groupBoundaries[i]) {
                outRect.right = spacing;
                return;
            }
            if (parent.getChildAdapterPosition(view) == groupBoundaries[i] + 1) {
                outRect.left = spacing;
                return;
            }
        }
    }
}
