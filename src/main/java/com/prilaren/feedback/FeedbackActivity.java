package com.prilaren.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.MessageManager;
import com.prilaren.feedback.message.MessageType;
import com.prilaren.feedback.message.TalkManager;
import com.prilaren.feedback.message.holder.MessageAskHolder;
import com.prilaren.feedback.message.holder.MessageHolder;
import com.prilaren.feedback.message.holder.MessageImageHolder;
import com.prilaren.feedback.message.holder.MessageOptionHolder;
import com.prilaren.feedback.message.holder.MessageTextHolder;
import com.prilaren.feedback.message.holder.MessageTipHolder;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.nineties.util.ToastUtil;
import com.prilaren.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback chat. The server's auto replies come first, then the questions; the user picks one
 * or writes, and the answers arrive in the history. "Solved" closes the chat.
 */
public class FeedbackActivity extends AppCompatActivity implements TalkManager.TalkListener {
    private final List<Message> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    private RecyclerView list;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        list = findViewById(R.id.rv_messages);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        input = findViewById(R.id.et_input);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_send).setOnClickListener(v -> send());
        findViewById(R.id.tv_solved).setOnClickListener(v ->
                TalkManager.getInstance().closeSession(messages.isEmpty() ? 0 : messages.get(messages.size() - 1).msgId));
        // Opening the chat reads the replies.
        PrefsManager.getInstance().saveNewFeedbackMessageCount(0);

        TalkManager.getInstance().setListener(this);
        TalkManager.getInstance().restore();
        TalkManager.getInstance().loadMessagesBefore(0);
        TalkManager.getInstance().fetchAutoReplies();
    }

    private void send() {
        String text = input.getText().toString().trim();
        if (!text.isEmpty()) {
            TalkManager.getInstance().sendUserText(text);
            input.setText("");
        }
    }

    private void show(List<Message> more) {
        messages.addAll(more);
        adapter.notifyDataSetChanged();
        list.scrollToPosition(messages.size() - 1);
    }

    @Override
    public void onAutoReplyReady() {
        if (!TalkManager.getInstance().isSolved()) {
            TalkManager.getInstance().sendNextAutoReply();
        }
    }

    @Override
    public void onAutoReplyFailed() {
        ToastUtil.showShortToast(getString(R.string.feedback_unavailable));
    }

    @Override
    public void onMessageAdded(Message message) {
        List<Message> one = new ArrayList<>();
        one.add(message);
        show(one);
    }

    @Override
    public void onMessageSent(Message message) {
        onMessageAdded(message);
    }

    @Override
    public void onMessagesLoaded(List<Message> loaded) {
        show(loaded);
    }

    @Override
    public void onHistoryLoaded(long maxMsgId, List<Message> history) {
        for (Message message : history) {
            if (!message.isFromMe()) {
                TalkManager.getInstance().markReplied(message.msgId);
            }
        }
        // the history overlaps what restore showed: each message once, oldest first
        MessageManager.merge(messages, history);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHistoryFailed() {
        ToastUtil.showShortToast(getString(R.string.feedback_unavailable));
    }

    @Override
    public void onError() {
        ToastUtil.showShortToast(getString(R.string.feedback_unavailable));
    }

    @Override
    public void onSessionClosed() {
        ToastUtil.showShortToast(getString(R.string.feedback_solved));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TalkManager.getInstance().release();
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {
        @Override
        public int getItemViewType(int position) {
            return messages.get(position).type;
        }

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (MessageType.typeForInt(viewType)) {
                case IMAGE:
                    return new MessageImageHolder(inflater.inflate(R.layout.item_message_image, parent, false));
                case OPTION:
                    MessageOptionHolder options = new MessageOptionHolder(inflater.inflate(R.layout.item_message_option, parent, false));
                    options.setClickOptionListener(question -> TalkManager.getInstance().askQuestion(question));
                    return options;
                case ASK:
                    MessageAskHolder ask = new MessageAskHolder(inflater.inflate(R.layout.item_message_ask, parent, false));
                    ask.setAskListenr(yes -> {
                        if (yes) {
                            TalkManager.getInstance().closeSession(messages.get(messages.size() - 1).msgId);
                        } else {
                            TalkManager.getInstance().restart();
                        }
                    });
                    return ask;
                case TIP:
                    return new MessageTipHolder(inflater.inflate(R.layout.item_message_tip, parent, false));
                default:
                    return new MessageTextHolder(inflater.inflate(R.layout.item_message_text, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            holder.resetWithData(messages.get(position));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
