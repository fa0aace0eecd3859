/*
 * Selectable tab cell for a category strip: it inflates its own layout, binds a label and an
 * underline, and shows a selected look (black text, visible underline) or an idle look (grey text,
 * hidden underline). A click applies the selected look and reports the cell to the callback;
 * setSelected switches looks either way. The category name is a key kept apart from the displayed
 * text.
 */
package com.prilaren.nineties.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ryzenrise.mage.R;

public class CategoryItemView extends LinearLayout implements View.OnClickListener {
    @BindView(R.id.bottom_line)
    View bottomLine;
    private OnCategoryClickListener callback;
    private String categoryName;
    @BindView(R.id.tvBeat)
    TextView tvBeat;
    private View root;

    public interface OnCategoryClickListener {
        void onCategoryClick(CategoryItemView categoryItemView);
    }

    public CategoryItemView(Context context) {
        this(context, null);
    }

    public CategoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true returns this view itself, so bind receives this cell
        // and fills tvBeat and bottomLine before any method uses them.
        root = LayoutInflater.from(context).inflate(com.ryzenrise.mage.R.layout.view_cotegory_item, this, true);
        ButterKnife.bind(root);
        setOnClickListener(this);
    }

    public void highlight() {
        this.tvBeat.setTextColor(Color.parseColor("#000000"));
        this.bottomLine.setVisibility(View.VISIBLE);
    }

    public void unhighlight() {
        this.tvBeat.setTextColor(Color.parseColor("#999999"));
        // INVISIBLE, so the line keeps its layout space and the cell does not change height.
        this.bottomLine.setVisibility(View.INVISIBLE);
    }

    public String getCotegoryName() {
        return this.categoryName;
    }

    @Override
    public void onClick(View v) {
        // Only this cell is highlighted; clearing the others is left to the callback. A callback
        // must be set before the first click, as it is called without a null check.
        highlight();
        this.callback.onCategoryClick(this);
    }

    public void setCallback(OnCategoryClickListener callback) {
        this.callback = callback;
    }

    public void setCotegoryName(String name) {
        this.categoryName = name;
    }

    public void setDisplayName(String displayName) {
        this.tvBeat.setText(displayName);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            highlight();
        } else {
            unhighlight();
        }
    }
}
