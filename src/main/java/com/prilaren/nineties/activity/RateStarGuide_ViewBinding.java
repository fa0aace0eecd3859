/*
 * Assigns RateStarGuide's view fields from a root view and clears them again on unbind.
 */
package com.prilaren.nineties.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class RateStarGuide_ViewBinding implements Unbinder {
  private RateStarGuide target;

  /**
   * Each field is looked up by id and cast to its declared type through findRequiredViewAsType,
   * which throws if the view is absent or of another type.
   */
  public RateStarGuide_ViewBinding(RateStarGuide target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.rateBtn = Utils.findRequiredViewAsType(source, R.id.rate_btn, "field 'rateBtn'", TextView.class);
    target.montSubBtn = Utils.findRequiredViewAsType(source, R.id.month_sub_btn, "field 'montSubBtn'", TextView.class);
    target.tvYearlyPrice = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'tvYearlyPrice'", TextView.class);
    target.yearlySubBtn = Utils.findRequiredViewAsType(source, R.id.yearly_sub, "field 'yearlySubBtn'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    RateStarGuide target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.rateBtn = null;
    target.montSubBtn = null;
    target.tvYearlyPrice = null;
    target.yearlySubBtn = null;
  }
}
