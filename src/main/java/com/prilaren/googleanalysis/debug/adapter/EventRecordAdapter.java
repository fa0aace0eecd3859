/*
 * Shows event records as rows of event name and time of day. The whole list is replaced through
 * setRecords, which redraws every row, and a null list shows no rows. Each timestamp is turned
 * into a Date and printed with hours, minutes and seconds only, so the date part is dropped.
 */
package com.prilaren.googleanalysis.debug.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.debug.model.EventRecord;
import com.prilaren.res.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 功能：事件记录适配器
 */
public class EventRecordAdapter extends RecyclerView.Adapter<EventRecordAdapter.EventRecordViewHolder> {
    private List<EventRecord> records;
    /**
     * The pattern uses 24-hour HH and ends in a space, and the device's default locale and time
     * zone apply. A local time of 9:05:07 pm prints as "21:05:07 ". One formatter is shared by
     * every row and is used only while binding.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss "); // 时间格式化

    @Override
    public EventRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EventRecordViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return records != null ? records.size() : 0;
    }

    // 绑定列表项
    public void bindItem(EventRecordViewHolder holder, int position) {
        holder.bind(position, records.get(position));
    }

    // 设置事件记录集合
    public void setRecords(List<EventRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    // 膨胀列表项
    public EventRecordViewHolder inflateItem(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_event_record, parent, false);
        return new EventRecordViewHolder(itemView);
    }

    // 事件记录列表项视图持有者
    class EventRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView timeView;

        public EventRecordViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_event);
            timeView = itemView.findViewById(R.id.tv_time);
        }

        // 绑定数据
        public void bind(int position, EventRecord record) {
            nameView.setText(record.name);
            // record.timestamp is read as milliseconds since the epoch, because that is what the
            // Date constructor expects.
            timeView.setText(timeFormat.format(new Date(record.timestamp)));
        }
    }
}
