/*
 * JSON wrapper whose data list holds the effect-sticker groups.
 */
package com.prilaren.nineties.model;

import java.util.ArrayList;

public class FxConfigResponse {

    public ArrayList<FxGroupConfig> data;
}
