/*
 * Binds Vip2Activity's view fields to views inside a given root, and clears them again. The
 * constructor looks up each id under source and assigns the view to the matching field of the
 * target. unbind nulls the same fields and may succeed only once. Each field set in the
 * constructor is cleared in unbind, so adding a binding means editing both places.
 */
package com.prilaren.nineties.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class Vip2Activity_ViewBinding implements Unbinder {
  private Vip2Activity target;

  /**
   * findRequiredViewAsType throws if an id is missing under source or if the view is not of the
   * requested class. The quoted field name appears in that error message.
   */
  public Vip2Activity_ViewBinding(Vip2Activity target, View source) {
    this.target = target;

    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.flVideo = Utils.findRequiredViewAsType(source, R.id.fl_video, "field 'flVideo'", FrameLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.freeTrialBtn = Utils.findRequiredViewAsType(source, R.id.free_trial_sub, "field 'freeTrialBtn'", LinearLayout.class);
    target.yearlySubBtn = Utils.findRequiredViewAsType(source, R.id.yearly_sub, "field 'yearlySubBtn'", RelativeLayout.class);
    target.rlOnetimePurchaseBtn = Utils.findRequiredViewAsType(source, R.id.rl_onetime_purchase, "field 'rlOnetimePurchaseBtn'", RelativeLayout.class);
    target.tvPriceTrial = Utils.findRequiredViewAsType(source, R.id.tv_price_trial, "field 'tvPriceTrial'", TextView.class);
    target.tvPriceYearly = Utils.findRequiredViewAsType(source, R.id.tv_price_yearly, "field 'tvPriceYearly'", TextView.class);
    target.tvPriceOnetime = Utils.findRequiredViewAsType(source, R.id.tv_price_onetime, "field 'tvPriceOnetime'", TextView.class);
  }

  @Override
  public void unbind() {
    Vip2Activity target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each reference leaves the activity holding none of the bound views after unbinding.
    target.videoView = null;
    target.flVideo = null;
    target.backBtn = null;
    target.freeTrialBtn = null;
    target.yearlySubBtn = null;
    target.rlOnetimePurchaseBtn = null;
    target.tvPriceTrial = null;
    target.tvPriceYearly = null;
    target.tvPriceOnetime = null;
  }
}
