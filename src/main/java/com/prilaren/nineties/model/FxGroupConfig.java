/*
 * One effect-sticker group: id, name, two cover images, unlock type and its items.
 */
package com.prilaren.nineties.model;

import java.util.ArrayList;

public class FxGroupConfig {
    public int id;
    public String name;
    public String defaultCover;
    public String selectCover;
    public int unlockType;

    public ArrayList<FxConfig> items;

}
