/*
 * Binds QuestionnaireDialogFragment: it writes the feedback EditText and the RecyclerView into the
 * fragment's fields and sends clicks on cancel and submit to onViewClicked. unbind undoes both,
 * nulling the fragment fields and removing the listeners, and throws if called a second time.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class QuestionnaireDialogFragment_ViewBinding implements Unbinder {
  private QuestionnaireDialogFragment target;

  private View cancelView;

  private View submitView;

  public QuestionnaireDialogFragment_ViewBinding(final QuestionnaireDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class, so
    // both fragment fields are non-null once construction returns.
    target.etOtherFeedback = Utils.findRequiredViewAsType(source, R.id.et_other_feedback, "field 'etOtherFeedback'", EditText.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'onViewClicked'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the fragment's fields still be cleared after this.target is nulled.
    QuestionnaireDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etOtherFeedback = null;
    target.rv = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
