/*
 * Binds CategoryItemView's tvBeat and bottomLine from the source view by id on construction,
 * failing if either is absent; unbind clears both fields and may run once, a second call throws.
 */
package com.prilaren.nineties.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ryzenrise.mage.R;

public class CategoryItemView_ViewBinding implements Unbinder {
    private CategoryItemView target;

    public CategoryItemView_ViewBinding(CategoryItemView target, View source) {
        this.target = target;
        // Type-checked lookup: the view found must be a TextView.
        target.tvBeat = Utils.findRequiredViewAsType(source, R.id.tvBeat, "field 'tvBeat'", TextView.class);
        target.bottomLine = Utils.findRequiredView(source, R.id.bottom_line, "field 'bottomLine'");
    }

    @Override
    public void unbind() {
        CategoryItemView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvBeat = null;
        target.bottomLine = null;
    }
}
