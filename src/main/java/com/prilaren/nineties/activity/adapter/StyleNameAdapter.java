/*
 * Shows a row of style names with one highlighted. Clicking a different row records its position
 * as selectedIndex, tells the listener that row's name and redraws every row. The position travels
 * in each row's view tag, which is set at bind time and read back in onClick. The adapter itself
 * is the click listener for every inflated row.
 */
package com.prilaren.nineties.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ryzenrise.mage.R;

public class StyleNameAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    public interface OnStyleSelectListener {
        void onStyleSelected(String name);
    }

    private Context context;
    private String[] names;
    /**
     * Defaults to 0, so the first name is highlighted before any selection is made.
     */
    private int selectedIndex;
    private OnStyleSelectListener listener;

    public StyleNameAdapter(Context context, String[] names, OnStyleSelectListener listener) {
        super();
        this.context = context;
        this.names = names;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_static_effect_style_name_view;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createStyleNameViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((StyleNameViewHolder) holder, position);
    }

    public void bindViewHolder(StyleNameViewHolder holder, int position) {
        // The guard keeps an out-of-range position from indexing past the end of names.
        if (position < names.length) {
            String name = names[position];
            holder.bindName(name, position);
            holder.itemView.setTag(position);
        }
    }

    // the view type is the layout resource id
    public StyleNameViewHolder createStyleNameViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(viewType, parent, false);
        // The listener is attached once per inflated view; each bind only refreshes the tag it
        // reads.
        itemView.setOnClickListener(this);
        return new StyleNameViewHolder(itemView);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The tag is the position stored by the last bind of this view.
        int position = (int) v.getTag();
        if (position == selectedIndex) {
            return;
        }
        this.selectedIndex = position;
        // The listener hears only in-range positions, but selectedIndex is updated either way.
        if (position < names.length) {
            if (listener != null) {
                listener.onStyleSelected(names[position]);
            }
        }
        notifyDataSetChanged();
    }

    public class StyleNameViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View bottomLine;

        public StyleNameViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.style_name);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }

        public void bindName(String name, int position) {
            nameView.setText(name);
            if (selectedIndex == position) {
                applySelection(true);
            } else {
                applySelection(false);
            }
        }

        public void applySelection(boolean selected) {
            if (selected) {
                showSelected();
            } else {
                showUnselected();
            }
        }

        /**
         * Selected rows get black text and a visible bottom line. Unselected rows get grey text,
         * with the line hidden but still taking its space.
         */
        public void showSelected() {
            nameView.setTextColor(Color.parseColor("#000000"));
            bottomLine.setVisibility(View.VISIBLE);
        }

        public void showUnselected() {
            nameView.setTextColor(Color.parseColor("#999999"));
            bottomLine.setVisibility(View.INVISIBLE);
        }
    }
}
