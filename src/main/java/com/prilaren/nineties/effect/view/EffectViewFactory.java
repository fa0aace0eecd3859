/*
 * Picks the EffectLayerView subclass that renders a layer. A layer that reports a view name is
 * mapped by an exact, case-sensitive match on layerName to a specialised text view. Layers without
 * a view name, with a null name or with an unknown name get the plain decor-only EffectLayerView.
 */
package com.prilaren.nineties.effect.view;

import android.content.Context;

import com.prilaren.nineties.model.EffectLayer;

public class EffectViewFactory {

    /**
     * The layer must not be null, because haveViewName is called on it directly.
     */
    public static EffectLayerView create(Context context, EffectLayer layer) {
        if (layer.haveViewName()) {
            return createByName(context, layer.layerName);
        }

        return new EffectLayerView(context);
    }


    private static EffectLayerView createByName(Context context, String name) {
        // A switch on a null String throws NullPointerException, so this check sends a null name
        // to the plain view instead.
        if (name == null) return new EffectLayerView(context);
        switch (name) {
            case "VHSView7":
                return new DigitalTextView(context);
            case "VHSView8":
                return new ConsoleTextView(context);
            case "VHSView9":
                return new RotatedTextView(context);
            case "LomoView1":
                return new LomoTimestampView1(context);
            case "LomoView2":
                return new LomoTimestampView2(context);
            case "TapeView2":
                return new TapeTextView2(context);
            case "TapeView3":
                return new TapeTextView3(context);
            case "TapeView5":
                return new TapeTextView5(context);
            case "TapeView6":
                return new TapeTextView6(context);
            case "TapeView7":
                return new FontTextView(context);
            case "TapeView8":
                return new DoubleTextView(context);

            default:
                return new EffectLayerView(context);
        }
    }
}
