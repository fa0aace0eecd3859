/*
 * Binds ChangeLanguageActivity's three annotated view fields from the inflated layout when
 * ButterKnife.bind runs, and clears them again on unbind. Each lookup throws, naming the field, if
 * the id is missing or the view has a different type. A second unbind throws IllegalStateException
 * because target is already null.
 */
package com.prilaren.nineties.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class ChangeLanguageActivity_ViewBinding implements Unbinder {
  private ChangeLanguageActivity target;

  public ChangeLanguageActivity_ViewBinding(ChangeLanguageActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.languageList = Utils.findRequiredViewAsType(source, R.id.languages_list, "field 'languageList'", RecyclerView.class);
    target.settingTitle = Utils.findRequiredViewAsType(source, R.id.setting_title, "field 'settingTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ChangeLanguageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.languageList = null;
    target.settingTitle = null;
  }
}
