package com.flyco.dialog.b.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Stand-in for the FlycoDialog library's dialog base (not served from a registry), under the name
 * the app's dialogs extend. a() builds the content view inside the container h; b() sets it up
 * before the dialog shows. b is the dialog's context.
 */
public abstract class a_2<T extends a_2<T>> extends Dialog {
    protected Context b;
    protected FrameLayout h;

    public a_2(Context context) {
        super(context);
        b = context;
        h = new FrameLayout(context);
    }

    public abstract View a();

    public abstract void b();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        h.addView(a());
        setContentView(h);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        b();
    }
}
