/*
 * Binds a question message whose answer options appear in a nested vertical list driven by
 * QuestionOptionAdapter. The owner sets the current question and the option listener through the
 * setters, and resetWithData hands both, together with the message's questions, to the adapter.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.res.R;
import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.QuestionOptionAdapter;

public class MessageOptionHolder extends MessageHolder {

    private RecyclerView optionsRv;
    private QuestionOptionAdapter adapter;
    private QuestionOptionAdapter.OnOptionSelectedListener listener;
    private AppQuestion curAppQuestion;

    public MessageOptionHolder(@NonNull View itemView) {
        super(itemView);

        initView();
    }

    /**
     * One layout manager and one adapter are made per holder and reused across binds; only the
     * adapter's data changes.
     */
    private void initView() {
        optionsRv = itemView.findViewById(R.id.rv_options);
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        optionsRv.setLayoutManager(layoutManager);

        adapter = new QuestionOptionAdapter();
        optionsRv.setAdapter(adapter);
    }

    @Override
    public void resetWithData(Message data) {
        super.resetWithData(data);

        adapter.setData(message.getQuestions(), curAppQuestion);
        adapter.setOnOptionSelectedListener(listener);
    }

    /**
     * Only stored here; it reaches the adapter on the next resetWithData, so set it before
     * binding.
     */
    public void setClickOptionListener(QuestionOptionAdapter.OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Like the listener, this takes effect only at the next bind.
     */
    public void setCurAppQuestion(AppQuestion curAppQuestion) {
        this.curAppQuestion = curAppQuestion;
    }
}
