/*
 * Shows version groups as checkbox rows for choosing which versions to filter by. Ticks are kept
 * by group name in checkedNames rather than in the groups, so they survive setVersions and view
 * recycling and never touch VersionGroup.selected. A click anywhere on a row goes through the
 * checkbox. Its change listener first updates the set and then reports the group and its new
 * state.
 */
package com.prilaren.googleanalysis.debug.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.debug.model.VersionGroup;
import com.prilaren.res.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 功能：版本筛选适配器
 */
public class VersionFilterAdapter extends RecyclerView.Adapter<VersionFilterAdapter.VersionFilterViewHolder> {
    private List<VersionGroup> versions; // 版本分组集合
    private OnVersionCheckListener listener; // 版本选择监听
    /**
     * Because ticks are keyed by name, two groups with the same name share one tick. Names stay in
     * the set after their group leaves the list, since nothing here clears it.
     */
    private final Set<String> checkedNames = new HashSet<>(); // 已勾选的分组名

    @Override
    public VersionFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VersionFilterViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return versions != null ? versions.size() : 0;
    }

    // 绑定列表项
    public void bindItem(VersionFilterViewHolder holder, int position) {
        holder.bind(position, versions.get(position));
    }

    // 设置版本选择监听
    public void setOnVersionCheckListener(OnVersionCheckListener l) {
        this.listener = l;
    }

    // 设置版本分组集合
    public void setVersions(List<VersionGroup> versions) {
        this.versions = versions;
        notifyDataSetChanged();
    }

    // 膨胀列表项
    public VersionFilterViewHolder inflateItem(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_version_filter, parent, false);
        return new VersionFilterViewHolder(itemView);
    }

    // 判断是否最后一个列表项
    public boolean isLastPosition(int position) {
        // True only for the final index, so exactly one row shows the divider; a null or empty
        // list matches nothing.
        return versions != null && versions.size() - 1 == position;
    }

    // 版本筛选列表视图持有者
    class VersionFilterViewHolder extends RecyclerView.ViewHolder {
        private TextView versionView; // 版本号
        private CheckBox checkBox; // 选择框
        private View bottomLine; // 底部分割线

        public VersionFilterViewHolder(View itemView) {
            super(itemView);

            versionView = itemView.findViewById(R.id.tv_version);
            checkBox = itemView.findViewById(R.id.cb_select);
            bottomLine = itemView.findViewById(R.id.view_line_bottom);
        }

        // 绑定数据
        public void bind(int position, VersionGroup versionGroup) {
            String versionName = "old_version".equals(versionGroup.name)
                ? versionGroup.name
                : "v" + versionGroup.name;
            versionView.setText(versionName);
            // The divider is hidden again on every other row, because a recycled holder may have
            // been the last row before.
            bottomLine.setVisibility(isLastPosition(position) ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击整行时切换选择框
                    checkBox.performClick();
                }
            });
            // The old listener is removed before the box takes this group's state, so a recycled
            // holder neither shows nor reports the previous group's tick.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkedNames.contains(versionGroup.name));
            // This listener fires only on a real change. add and remove on a HashSet are
            // idempotent, so the set stays consistent even if the same state is reported twice.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedNames.add(versionGroup.name);
                    } else {
                        checkedNames.remove(versionGroup.name);
                    }
                    if (listener != null) {
                        listener.onVersionChecked(versionGroup, isChecked);
                    }
                }
            });
        }
    }

    // 版本选择监听
    public interface OnVersionCheckListener {
        /**
         * check is the checkbox's new state, and the name set has already been updated when this
         * is called.
         */
        void onVersionChecked(VersionGroup version, boolean check);
    }
}
