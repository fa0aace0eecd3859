/*
 * The two effect categories, an effect and an FX sticker.
 */
package com.prilaren.nineties.attachment;

public enum EffectKind {
    EFFECT,
    FX_STICKER,
}
