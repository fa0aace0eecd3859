/*
 * Fills ResultActivity's view fields by looking up each id in a source view, and clears them all
 * in unbind. ResultActivity keeps the returned Unbinder from ButterKnife.bind in onCreate and
 * calls unbind in onDetachedFromWindow.
 */
package com.prilaren.nineties.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class ResultActivity_ViewBinding implements Unbinder {
  private ResultActivity target;

  /**
   * findRequiredViewAsType fails if a view id is missing or has the wrong type. The quoted field
   * name is there to identify the field in that failure.
   */
  public ResultActivity_ViewBinding(ResultActivity target, View source) {
    this.target = target;

    target.playSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surface_view, "field 'playSurfaceView'", SurfaceView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.homeBtn = Utils.findRequiredViewAsType(source, R.id.home_btn, "field 'homeBtn'", ImageView.class);
    target.removeWatermarkBtn = Utils.findRequiredViewAsType(source, R.id.result_remove_watermark, "field 'removeWatermarkBtn'", ImageView.class);
    target.insBtn = Utils.findRequiredViewAsType(source, R.id.result_ins, "field 'insBtn'", ImageView.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.result_share, "field 'shareBtn'", ImageView.class);
    target.feedbackBtn = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'feedbackBtn'", RelativeLayout.class);
    target.saveBtn = Utils.findRequiredViewAsType(source, R.id.result_save_btn, "field 'saveBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    ResultActivity target = this.target;
    // The target is nulled before the fields are cleared, so a second unbind throws instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playSurfaceView = null;
    target.backBtn = null;
    target.homeBtn = null;
    target.removeWatermarkBtn = null;
    target.insBtn = null;
    target.shareBtn = null;
    target.feedbackBtn = null;
    target.saveBtn = null;
  }
}
