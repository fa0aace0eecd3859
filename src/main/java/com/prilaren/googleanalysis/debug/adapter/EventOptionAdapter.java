/*
 * Lists the events of one version group as tappable rows, each showing the item's version text and
 * a select marker coloured by its selected flag. VersionAdapter creates one instance per group row
 * and feeds it that group's items through setEvents. A tap flips the item's flag on the
 * VersionItem object itself, redraws that row and only then calls the listener, so the listener
 * sees the new state. Only the last row shows its bottom divider.
 */
package com.prilaren.googleanalysis.debug.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.debug.model.VersionItem;
import com.prilaren.res.R;

import java.util.List;

/**
 * 功能：事件选项适配器
 */
public class EventOptionAdapter extends RecyclerView.Adapter<EventOptionAdapter.EventOptionViewHolder> {
    /**
     * This is the caller's list itself, not a copy, so selection toggles write straight into the
     * caller's items.
     */
    private List<VersionItem> events; // 事件集合
    private OnEventSelectListener listener; // 选择监听

    @Override
    public EventOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EventOptionViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setEvents is called.
        return events != null ? events.size() : 0;
    }

    // 设置事件选择监听
    public void setOnEventSelectListener(OnEventSelectListener l) {
        this.listener = l;
    }

    // 绑定列表项
    public void bindItem(EventOptionViewHolder holder, int position) {
        holder.bind(position, events.get(position));
    }

    // 设置事件集合
    public void setEvents(List<VersionItem> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    // 膨胀列表项
    public EventOptionViewHolder inflateItem(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_event_option, parent, false);
        return new EventOptionViewHolder(itemView);
    }

    // 列表项是否最后一条
    public boolean isLastPosition(int position) {
        // True only for index size - 1. With 3 items only position 2 matches, and with a null or
        // empty list nothing matches.
        return events != null && events.size() - 1 == position;
    }

    // 事件选项列表视图持有者
    class EventOptionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView; // 名称文本
        private View selectView; // 选择按钮
        private View bottomLine; // 底部分割线

        public EventOptionViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_event);
            selectView = itemView.findViewById(R.id.view_select);
            bottomLine = itemView.findViewById(R.id.view_line_bottom);
        }

        // 绑定数据
        public void bind(int position, VersionItem item) {
            nameView.setText(item.version);
            selectView.setBackgroundColor(Color.parseColor(item.selected ? "#06B106" : "#838282"));
            bottomLine.setVisibility(isLastPosition(position) ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is changed before notifyItemChanged so the rebind draws the new
                    // colour. The position used is the one captured when this row was bound.
                    item.selected = !item.selected;
                    notifyItemChanged(position);

                    if (listener != null) {
                        listener.onEventSelected(item);
                    }
                }
            });
        }
    }

    // 事件选择监听
    public interface OnEventSelectListener {
        void onEventSelected(VersionItem event);
    }
}
