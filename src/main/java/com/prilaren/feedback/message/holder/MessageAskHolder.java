/*
 * Binds a message row that offers yes and no buttons and reports the choice through
 * AskClickListener, with true for yes and false for no.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import com.prilaren.res.R;
import com.prilaren.feedback.message.Message;

public class MessageAskHolder extends MessageHolder{

    private TextView yesBtn;
    private TextView noBtn;

    /**
     * Read at click time, so a listener set after binding still receives clicks; while it is null,
     * taps do nothing.
     */
    private AskClickListener listener;

    public MessageAskHolder(View itemView) {
        super(itemView);

        yesBtn = itemView.findViewById(R.id.tv_yes);
        noBtn = itemView.findViewById(R.id.tv_no);
    }

    @Override
    public void resetWithData(Message data) {
        super.resetWithData(data);

        // Click handlers are set again on each bind; they hold no message data, only a path to the
        // holder's current listener.
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onClick(true);
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onClick(false);
            }
        });
    }

    public void setAskListenr(AskClickListener listener) {
        this.listener = listener;
    }

    public interface AskClickListener{
        void onClick(boolean isYES);
    }
}
