/*
 * Carries a single public goods-name string, set by the constructor.
 */
package com.prilaren.nineties.event;

public class VipStateChangeEvent {
    public String goodsName;

    public VipStateChangeEvent(String goodsName) {
        this.goodsName = goodsName;
    }
}
