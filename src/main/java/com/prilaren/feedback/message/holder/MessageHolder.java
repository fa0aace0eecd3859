/*
 * Base RecyclerView holder for chat rows: resetWithData stores the bound message for subclasses
 * and hides the time label, and subclasses call super first so the message is set before they use
 * it.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.res.R;
import com.prilaren.feedback.message.Message;

public abstract class MessageHolder extends RecyclerView.ViewHolder {


    protected Message message;

    private TextView timeLabel;

    public MessageHolder(@NonNull View itemView) {
        super(itemView);

        timeLabel = itemView.findViewById(R.id.time_label);
    }

    public void resetWithData(Message data) {
        message = data;

        // The label is null for layouts without that id, hence the check.
        if(timeLabel != null)
            timeLabel.setVisibility(View.GONE);
    }
}
