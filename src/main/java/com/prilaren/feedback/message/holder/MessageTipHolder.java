/*
 * Binds a tip row that shows the message content as plain text in one TextView, after the base
 * class hides the time label.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prilaren.res.R;
import com.prilaren.feedback.message.Message;

public class MessageTipHolder extends MessageHolder {

    private TextView tv;

    public MessageTipHolder(@NonNull View itemView) {
        super(itemView);

        tv = itemView.findViewById(R.id.text_view);
    }

    @Override
    public void resetWithData(Message data) {
        super.resetWithData(data);

        tv.setText(data.getContent());
    }
}
