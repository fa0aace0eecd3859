/*
 * Binds crash records to list rows that show the time, count, name, trace and a resolved checkbox,
 * and reports row clicks and checkbox clicks to a single listener. setRecords keeps the caller's
 * list itself rather than a copy and redraws every row. The checkbox handler flips resolved on the
 * record object before it notifies the listener, so any list holding that same object sees the
 * change at once.
 */
package com.prilaren.crash.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.bean.CrashRecord;
import com.prilaren.crashlog.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CrashLogAdapter extends RecyclerView.Adapter<CrashLogAdapter.CrashLogViewHolder> {

    private List<CrashRecord> records;
    /**
     * Shows month, day, hour and minute with no year, in the device's default locale and time
     * zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private OnItemActionListener listener;

    @Override
    public int getItemCount() {
        // Reports zero rows until setRecords has been called.
        return records != null ? records.size() : 0;
    }

    @Override
    public CrashLogViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(CrashLogViewHolder holder, int i) {
        bindHolder(holder, i);
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * RecyclerView passes a position below getItemCount, so the lookup stays within the list.
     */
    public void bindHolder(CrashLogViewHolder holder, final int position) {
        CrashRecord record = records.get(position);
        holder.bind(position, record);
    }

    public void setRecords(List<CrashRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public CrashLogViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_crash_log, viewGroup, false);
        return new CrashLogViewHolder(view);
    }

    public interface OnItemActionListener {
        void onItemClick(int position, CrashRecord record);
        void onResolveToggled(int position, CrashRecord record);
    }

    /**
     * An inner class, so each holder can use the adapter's timeFormat and its current listener.
     */
    class CrashLogViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView, countView, nameView, traceView;
        private CheckBox resolvedBox;
        private LinearLayout contentLayout;

        public CrashLogViewHolder(View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.tv_time);
            countView = itemView.findViewById(R.id.tv_count);
            resolvedBox = itemView.findViewById(R.id.cb_resolve);
            nameView = itemView.findViewById(R.id.tv_exception_name);
            traceView = itemView.findViewById(R.id.tv_exception_trace);
            contentLayout = itemView.findViewById(R.id.ll_exception_content);
        }

        public void bind(final int position, final CrashRecord record) {
            timeView.setText(timeFormat.format(new Date(record.time)));
            countView.setText(record.count + "");
            resolvedBox.setChecked(record.resolved);

            // Type 0 takes its name and trace from crash and any other type takes them from anr; a
            // missing part shows as empty text.
            if (record.type == 0) {
                nameView.setText(record.crash != null ? record.crash.name : "");
                traceView.setText(record.crash != null ? record.crash.getTrace() : "");
            } else {
                nameView.setText(record.anr != null ? record.anr.name : "");
                traceView.setText(record.anr != null ? record.anr.getTrace() : "");
            }

            // Resolved rows are struck through, and the flag is reset on every bind because views
            // are recycled between rows.
            nameView.setPaintFlags(record.resolved ? Paint.STRIKE_THRU_TEXT_FLAG : 0);
            traceView.setPaintFlags(record.resolved ? Paint.STRIKE_THRU_TEXT_FLAG : 0);

            // Listeners are rebuilt on each bind because they capture this row's position and
            // record; the same click handler is attached to the time, the name and the content
            // area.
            View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position, record);
                    }
                }
            };
            timeView.setOnClickListener(itemClick);
            nameView.setOnClickListener(itemClick);
            contentLayout.setOnClickListener(itemClick);
            resolvedBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is changed on the shared record before the listener runs, so the
                    // reload and save it starts already see the new state.
                    record.resolved = !record.resolved;

                    if (listener != null) {
                        listener.onResolveToggled(position, record);
                    }
                }
            });
        }
    }
}
