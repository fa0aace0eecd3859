/*
 * Connects AskRatingDialogFragment to its layout: the constructor finds the cancel and rate views
 * in the inflated view and routes clicks on both to the fragment's single onViewClicked, which
 * tells them apart by the clicked view. unbind may run only once, and it drops both listeners and
 * view references.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class AskRatingDialogFragment_ViewBinding implements Unbinder {
  private AskRatingDialogFragment target;

  private View cancelView;

  private View rateView;

  public AskRatingDialogFragment_ViewBinding(final AskRatingDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source lacks this id; the quoted text only names the member in
    // that error message.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rate, "method 'onViewClicked'");
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    rateView.setOnClickListener(null);
    rateView = null;
  }
}
