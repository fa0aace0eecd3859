/*
 * Names seven feature areas, from sound lists to watermark removal, as entry types.
 */
package com.prilaren.nineties.model;

public enum EnterVipType {
    SOUNDS_LIST,
    FX_STICKERS,
    ANIMATE_FONT_LIST,
    ANIMATE_ANIMATION,
    STATIC_EFFECT,
    REMOVE_WATER_MARK,
    MIX_EFFECT,
}
