/*
 * Shows each version group as a row with its label, a group select marker and a nested list of its
 * events. Each view holder owns one EventOptionAdapter for the nested list. Group taps and event
 * taps both change the VersionGroup and VersionItem objects directly and then report to the single
 * OnVersionActionListener, which EventSelectActivity uses to update DebugManager. Tapping the
 * label is forwarded to the select marker, so both run the same toggle.
 */
package com.prilaren.googleanalysis.debug.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prilaren.googleanalysis.debug.model.VersionGroup;
import com.prilaren.googleanalysis.debug.model.VersionItem;
import com.prilaren.res.R;

import java.util.List;

/**
 * 功能：版本适配器
 */
public class VersionAdapter extends RecyclerView.Adapter<VersionAdapter.VersionViewHolder> {
    private List<VersionGroup> versions; // 版本分组集合
    private OnVersionActionListener listener; // 版本事件动作监听

    @Override
    public VersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VersionViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list means no rows, so the adapter can be attached before setVersions arrives.
        return versions != null ? versions.size() : 0;
    }

    // 设置版本事件动作监听
    public void setOnVersionActionListener(OnVersionActionListener l) {
        this.listener = l;
    }

    // 绑定列表项
    public void bindItem(VersionViewHolder holder, int position) {
        holder.bind(position, versions.get(position));
    }

    // 设置版本分组集合
    public void setVersions(List<VersionGroup> versions) {
        this.versions = versions;
        notifyDataSetChanged();
    }

    // 膨胀列表项
    public VersionViewHolder inflateItem(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_version_option, parent, false);
        return new VersionViewHolder(itemView);
    }

    // 版本列表项视图持有者
    class VersionViewHolder extends RecyclerView.ViewHolder {
        private TextView versionView; // 版本号文本
        private View selectView; // 版本选择按钮
        private RecyclerView eventList; // 事件列表
        private EventOptionAdapter eventAdapter; // 事件适配器

        public VersionViewHolder(View itemView) {
            super(itemView);

            versionView = itemView.findViewById(R.id.tv_version);
            selectView = itemView.findViewById(R.id.view_select);

            eventList = itemView.findViewById(R.id.rv_events);
            // One nested adapter per holder is kept across binds, and bind only swaps its data
            // through setEvents.
            eventAdapter = new EventOptionAdapter();
            // The nested list is vertical, and its change animations are disabled so in-place
            // event toggles redraw without a cross-fade.
            eventList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
            ((SimpleItemAnimator) eventList.getItemAnimator()).setSupportsChangeAnimations(false);
            eventList.setAdapter(eventAdapter);
        }

        // 绑定数据
        public void bind(int position, VersionGroup group) {
            // The label is "v" plus the group name, except for the group named "old_version",
            // which is shown as is. For example, "1.2.0" becomes "v1.2.0".
            String versionName = "old_version".equals(group.name)
                ? group.name
                : "v" + group.name;
            this.versionView.setText(versionName);
            selectView.setBackgroundColor(Color.parseColor(group.selected ? "#06B106" : "#838282"));
            // All listeners below are set again on every bind, so a recycled holder acts on the
            // group it now shows.
            eventAdapter.setEvents(group.items);

            // 版本点击事件
            versionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectView.callOnClick();
                }
            });

            // 版本选择状态改变
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The inverse of the group flag goes to setAllSelected. The row and the whole
                    // nested list are then redrawn, because the nested rows read item flags that
                    // this call can change. The listener runs last and sees the new state.
                    group.setAllSelected(!group.selected);
                    notifyItemChanged(position);
                    eventAdapter.notifyDataSetChanged();

                    if (listener != null) {
                        listener.onVersionSelected(group);
                    }
                }
            });

            // 事件选择状态改变
            eventAdapter.setOnEventSelectListener(new EventOptionAdapter.OnEventSelectListener() {
                @Override
                public void onEventSelected(VersionItem event) {
                    // The owning group is passed along with the event, so the listener can also
                    // check group.selected.
                    if (listener != null) {
                        listener.onEventSelected(group, event);
                    }
                }
            });
        }
    }

    // 版本事件动作监听
    public interface OnVersionActionListener {
        // 版本选择状态改变
        void onVersionSelected(VersionGroup group);

        // 事件选择状态改变
        void onEventSelected(VersionGroup group, VersionItem item);
    }
}
