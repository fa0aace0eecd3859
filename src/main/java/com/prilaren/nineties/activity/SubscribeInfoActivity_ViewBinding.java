/*
 * Butter Knife binding for SubscribeInfoActivity: the constructor finds four required views in the
 * source view by id and stores them in the activity's fields, and unbind nulls those fields. A
 * missing id or wrong view type fails at construction, and a second unbind throws
 * IllegalStateException because the stored target is cleared first.
 */
package com.prilaren.nineties.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class SubscribeInfoActivity_ViewBinding implements Unbinder {

  private SubscribeInfoActivity target;

  public SubscribeInfoActivity_ViewBinding(SubscribeInfoActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.termsBtn = Utils.findRequiredViewAsType(source, R.id.terms_of_use, "field 'termsBtn'", TextView.class);
    target.privacyBtn = Utils.findRequiredViewAsType(source, R.id.privacy_policy, "field 'privacyBtn'", TextView.class);
    target.tvSubTip = Utils.findRequiredViewAsType(source, R.id.tv_sub_tip, "field 'tvSubTip'", TextView.class);
  }

  @Override
  public void unbind() {
    SubscribeInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.termsBtn = null;
    target.privacyBtn = null;
    target.tvSubTip = null;
  }
}
