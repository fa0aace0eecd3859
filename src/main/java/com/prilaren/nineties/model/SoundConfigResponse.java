/*
 * JSON wrapper whose data list holds the sound groups.
 */
package com.prilaren.nineties.model;

import java.util.ArrayList;

public class SoundConfigResponse {

    public ArrayList<SoundGroupConfig> data;
}
