package com.prilaren.nineties.model;

import com.b.a.a.t;

import java.util.ArrayList;

/**
 * sounds is read from the JSON key "list".
 */
public class SoundGroupConfig {

    @t(a = "list")
    public ArrayList<SoundConfig> sounds;

    public String category;
    public int from;
}
