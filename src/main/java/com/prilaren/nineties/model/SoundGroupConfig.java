/*
 * One sound group: the JSON list key fills sounds, alongside a category and a from value.
 */
package com.prilaren.nineties.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class SoundGroupConfig {

    @JsonProperty("list")
    public ArrayList<SoundConfig> sounds;

    public String category;
    public int from;
}
