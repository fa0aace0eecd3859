/*
 * Binds the views of VideoCropActivity with ButterKnife. The constructor looks up each required
 * view by id in source and assigns it to the matching field. Utils.findRequiredViewAsType fails
 * when a view is missing or has the wrong type, and the quoted field name appears in that error.
 * unbind sets every field to null again and accepts only one call.
 */
package com.prilaren.nineties.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;
import com.wang.avi.AVLoadingIndicatorView;

public class VideoCropActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind. A null value marks the bindings as cleared.
   */
  private VideoCropActivity target;

  public VideoCropActivity_ViewBinding(VideoCropActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.doneBtn = Utils.findRequiredViewAsType(source, R.id.done_btn, "field 'doneBtn'", ImageView.class);
    target.playBtn = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'playBtn'", ImageView.class);
    target.rotateBtn = Utils.findRequiredViewAsType(source, R.id.rotate_btn, "field 'rotateBtn'", ImageView.class);
    target.sizeBtn = Utils.findRequiredViewAsType(source, R.id.size_btn, "field 'sizeBtn'", ImageView.class);
    target.thumbnailContainer = Utils.findRequiredViewAsType(source, R.id.progress_thumbnail_container, "field 'thumbnailContainer'", LinearLayout.class);
    target.leftFlag = Utils.findRequiredViewAsType(source, R.id.cut_left_flag, "field 'leftFlag'", ImageView.class);
    target.rightFlag = Utils.findRequiredViewAsType(source, R.id.cut_right_flag, "field 'rightFlag'", ImageView.class);
    // These three fields use findRequiredView without a type, so they stay plain Views.
    target.leftMask = Utils.findRequiredView(source, R.id.left_mask, "field 'leftMask'");
    target.rightMask = Utils.findRequiredView(source, R.id.right_mask, "field 'rightMask'");
    target.playFlag = Utils.findRequiredView(source, R.id.play_flag, "field 'playFlag'");
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", RelativeLayout.class);
    target.totalText = Utils.findRequiredViewAsType(source, R.id.total_time_text, "field 'totalText'", TextView.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", TextView.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTime'", TextView.class);
    target.loadingGroup = Utils.findRequiredViewAsType(source, R.id.loading_view_group, "field 'loadingGroup'", RelativeLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", AVLoadingIndicatorView.class);
  }

  /**
   * Clears target before it nulls the fields, so a second call hits the null check and throws.
   * Nulling the fields stops the activity from keeping references to the views.
   */
  @Override
  public void unbind() {
    VideoCropActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.doneBtn = null;
    target.playBtn = null;
    target.rotateBtn = null;
    target.sizeBtn = null;
    target.thumbnailContainer = null;
    target.leftFlag = null;
    target.rightFlag = null;
    target.leftMask = null;
    target.rightMask = null;
    target.playFlag = null;
    target.contentView = null;
    target.totalText = null;
    target.startTime = null;
    target.endTime = null;
    target.loadingGroup = null;
    target.loadingView = null;
  }
}
