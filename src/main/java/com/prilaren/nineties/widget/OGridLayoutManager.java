/*
 * GridLayoutManager whose layout pass catches an IndexOutOfBoundsException thrown by the
 * superclass instead of letting it propagate, and shows a short toast in its place; other
 * exceptions still propagate.
 */
package com.prilaren.nineties.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.nineties.util.ToastUtil;

public class OGridLayoutManager extends GridLayoutManager {
    public OGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public OGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception itself is discarded; only this fixed toast text reports it.
            ToastUtil.showShortToast("onLayoutChildren error");
        }
    }
}
