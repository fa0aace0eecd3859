/*
 * Writes the star container LinearLayout into StarDialogFragment's field, throwing if the layout
 * lacks it or holds another type, and nulls the field on unbind, which throws if called twice.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class StarDialogFragment_ViewBinding implements Unbinder {
  private StarDialogFragment target;

  public StarDialogFragment_ViewBinding(StarDialogFragment target, View source) {
    this.target = target;

    target.llStarContainer = Utils.findRequiredViewAsType(source, R.id.ll_star_container, "field 'llStarContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StarDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llStarContainer = null;
  }
}
