/*
 * Fills a QuestionnaireInfoRvAdapter row holder's title text and nested list from its item view,
 * and clears those fields again on unbind; a second unbind throws.
 */
package com.prilaren.nineties.ratestaroptimization;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class QuestionnaireInfoRvAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QuestionnaireInfoRvAdapter.ViewHolder target;

  public QuestionnaireInfoRvAdapter$ViewHolder_ViewBinding(
      QuestionnaireInfoRvAdapter.ViewHolder target, View source) {
    this.target = target;

    // Both lookups throw if the row layout lacks the id or holds a view of another class.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    QuestionnaireInfoRvAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rv = null;
  }
}
