/*
 * Shows AppQuestion options in a RecyclerView, each as a text with a checkbox, and lets the user
 * pick a single one. setData supplies the list and any question already chosen, and refresh then
 * shrinks that list in place to the chosen question alone. Ticking a checkbox records the first
 * choice, tells the registered listener and refreshes. Later ticks are ignored. The choice is held
 * in the adapter, and every view holder reads it when binding.
 */
package com.prilaren.feedback.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.resources.R;

import java.util.List;

public class QuestionOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnOptionSelectedListener listener;
    private List<AppQuestion> questions;
    /**
     * Null means nothing is chosen yet. A checkbox sets it, and only setData with a null selection
     * clears it again.
     */
    private AppQuestion selectedQuestion = null;

    public QuestionOptionAdapter() {
    }

    // Once an option is selected, only that option remains in the list.
    private void refresh() {
        if (questions == null || selectedQuestion == null) {
            notifyDataSetChanged();
        } else {
            // This clears the caller's own list, because setData keeps the reference it is given
            // rather than a copy.
            questions.clear();
            questions.add(selectedQuestion);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int count = questions != null ? questions.size() : 0;
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View optionView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_option_question, parent, false);
        return new OptionViewHolder(optionView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OptionViewHolder viewHolder = (OptionViewHolder) holder;
        // Only reached after setData, since getItemCount is 0 while questions is null.
        viewHolder.bind(position, questions.get(position));
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(List<AppQuestion> questions, AppQuestion selectedQuestion) {
        // A null list is ignored, so the previous list and selection stay as they were.
        if (questions == null) {
            return;
        }
        this.questions = questions;
        this.selectedQuestion = selectedQuestion;
        refresh();
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(AppQuestion question);
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        private TextView contentView;
        private CheckBox checkBox;

        public OptionViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_content);
            checkBox = itemView.findViewById(R.id.cb_select);
        }

        public void bind(int position, AppQuestion question) {
            // The old listener is detached first, because this holder may be recycled and
            // setChecked below would otherwise fire the listener left by its earlier bind.
            checkBox.setOnCheckedChangeListener(null);
            // Rows are matched by qid, not by reference. The chosen row is checked and disabled so
            // it cannot be unticked.
            if (selectedQuestion != null && selectedQuestion.qid == question.qid) {
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
            } else {
                checkBox.setChecked(false);
                checkBox.setEnabled(true);
            }
            contentView.setText(question.getContent());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the first pick counts. After it, refresh has left just the chosen row,
                    // and that row is disabled.
                    if (selectedQuestion != null) {
                        return;
                    }
                    selectedQuestion = question;
                    if (listener != null) {
                        listener.onOptionSelected(question);
                    }
                    refresh();
                }
            });
        }
    }
}
