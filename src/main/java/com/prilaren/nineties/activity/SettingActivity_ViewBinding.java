/*
 * Looks up fifteen views inside a given root view by resource id and stores each in the matching
 * field of a SettingActivity, then clears those same fields on unbind. The constructor does every
 * lookup at once, so the layout holding these ids must already be inflated into the source view.
 * unbind can run only once per binding: it drops its own reference first, and a second call throws
 * IllegalStateException.
 */
package com.prilaren.nineties.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class SettingActivity_ViewBinding implements Unbinder {

  /**
   * Kept only so unbind can reach the activity's fields; it is null after unbind, which is how a
   * repeated unbind is detected.
   */
  private SettingActivity target;

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // Each lookup is required: if the id is absent or the view is not of the given class, Butter
    // Knife fails with a message naming the quoted field, so layout ids and field types must stay
    // in step.
    target.feedbackBtn = Utils.findRequiredViewAsType(source, R.id.setting_feedback, "field 'feedbackBtn'", LinearLayout.class);
    target.rateusBtn = Utils.findRequiredViewAsType(source, R.id.setting_rate_us, "field 'rateusBtn'", LinearLayout.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.setting_share, "field 'shareBtn'", LinearLayout.class);
    target.infoBtn = Utils.findRequiredViewAsType(source, R.id.setting_info, "field 'infoBtn'", LinearLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.setting_back_btn, "field 'backBtn'", ImageView.class);
    target.llSubscrib = Utils.findRequiredViewAsType(source, R.id.llSubscribe, "field 'llSubscrib'", LinearLayout.class);
    target.changeLanguageBtn = Utils.findRequiredViewAsType(source, R.id.setting_changelanguage, "field 'changeLanguageBtn'", LinearLayout.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textLanguage = Utils.findRequiredViewAsType(source, R.id.text_language, "field 'textLanguage'", TextView.class);
    target.textSubpro = Utils.findRequiredViewAsType(source, R.id.text_subpro, "field 'textSubpro'", TextView.class);
    target.textSubInfo = Utils.findRequiredViewAsType(source, R.id.text_subinfo, "field 'textSubInfo'", TextView.class);
    target.textFeedback = Utils.findRequiredViewAsType(source, R.id.text_feedback, "field 'textFeedback'", TextView.class);
    target.textShare = Utils.findRequiredViewAsType(source, R.id.text_share, "field 'textShare'", TextView.class);
    target.textRateus = Utils.findRequiredViewAsType(source, R.id.text_rateus, "field 'textRateus'", TextView.class);
    target.unreadMessageCount = Utils.findRequiredViewAsType(source, R.id.unread_message, "field 'unreadMessageCount'", TextView.class);
  }

  @Override
  public void unbind() {
    // The reference is copied and cleared before the view fields are nulled, so any later call
    // sees null and throws instead of touching the activity again.
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field removes the activity's references to views of the bound layout.
    target.feedbackBtn = null;
    target.rateusBtn = null;
    target.shareBtn = null;
    target.infoBtn = null;
    target.backBtn = null;
    target.llSubscrib = null;
    target.changeLanguageBtn = null;
    target.textTitle = null;
    target.textLanguage = null;
    target.textSubpro = null;
    target.textSubInfo = null;
    target.textFeedback = null;
    target.textShare = null;
    target.textRateus = null;
    target.unreadMessageCount = null;
  }
}
