/*
 * Binds a QuestionnaireItemRvAdapter row holder to its checkbox image, description text and nested
 * list, and nulls them on unbind, which throws if repeated.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class QuestionnaireItemRvAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QuestionnaireItemRvAdapter.ViewHolder target;

  public QuestionnaireItemRvAdapter$ViewHolder_ViewBinding(
      QuestionnaireItemRvAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or the view is not of the requested class,
    // so a bound holder has no null field.
    target.ivCheckBox = Utils.findRequiredViewAsType(source, R.id.iv_check_box, "field 'ivCheckBox'", ImageView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    QuestionnaireItemRvAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCheckBox = null;
    target.tvDesc = null;
    target.rv = null;
  }
}
