/*
 * Routes clicks on the close and Google Play views of ThanksFeedbackDialogFragment to its single
 * onClick, which receives the clicked view to tell them apart. unbind removes both listeners and
 * view references and throws if the bindings are already cleared.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class ThanksFeedbackDialogFragment_ViewBinding implements Unbinder {
  private ThanksFeedbackDialogFragment target;

  private View closeView;

  private View googlePlayView;

  public ThanksFeedbackDialogFragment_ViewBinding(final ThanksFeedbackDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Like the close view, this id must exist in the inflated layout or construction throws; the
    // quoted text only names the method in that error.
    view = Utils.findRequiredView(source, R.id.tv_goto_google_play, "method 'onClick'");
    googlePlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeView.setOnClickListener(null);
    closeView = null;
    googlePlayView.setOnClickListener(null);
    googlePlayView = null;
  }
}
