/*
 * Connects each view field of MainActivity to its view, found by id under a root view, and lets
 * the activity clear them again. The constructor fills all ten fields, and unbind nulls the same
 * ten fields and drops the activity reference, so the activity's views can be released.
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

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * findRequiredViewAsType fails at once if an id is missing or has the wrong view type; the
   * quoted field name is used in that error message.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.settingBtn = Utils.findRequiredViewAsType(source, R.id.setting_btn, "field 'settingBtn'", ImageView.class);
    target.backGroundImageView1 = Utils.findRequiredViewAsType(source, R.id.background_imageview1, "field 'backGroundImageView1'", ImageView.class);
    target.takeVideoBtn = Utils.findRequiredViewAsType(source, R.id.home_take_video_btn, "field 'takeVideoBtn'", LinearLayout.class);
    target.editVideoBtn = Utils.findRequiredViewAsType(source, R.id.home_edit_video_btn, "field 'editVideoBtn'", LinearLayout.class);
    target.videoSelectView = Utils.findRequiredViewAsType(source, R.id.video_select_view, "field 'videoSelectView'", LinearLayout.class);
    target.textTackVideo = Utils.findRequiredViewAsType(source, R.id.text_takevideo, "field 'textTackVideo'", TextView.class);
    target.textEditVideo = Utils.findRequiredViewAsType(source, R.id.text_editvideo, "field 'textEditVideo'", TextView.class);
    target.redPoint = Utils.findRequiredViewAsType(source, R.id.feedback_point, "field 'redPoint'", ImageView.class);
    target.loadingGroup = Utils.findRequiredViewAsType(source, R.id.loading_view_group, "field 'loadingGroup'", RelativeLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingBtn = null;
    target.backGroundImageView1 = null;
    target.takeVideoBtn = null;
    target.editVideoBtn = null;
    target.videoSelectView = null;
    target.textTackVideo = null;
    target.textEditVideo = null;
    target.redPoint = null;
    target.loadingGroup = null;
    target.loadingView = null;
  }
}
