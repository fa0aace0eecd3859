/*
 * Describes one downloadable sound: the JSON keys t, p and d fill the title, file name and
 * duration, while free and owner are plain fields. Progress is announced through
 * SoundDownloadEvent, and a percent of 100 adds the sound to ConfigManager's recent sounds; unlike
 * FxConfig, it keeps no download state.
 */
package com.prilaren.nineties.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.download.DownloadCallback;
import com.prilaren.nineties.event.SoundDownloadEvent;

public class SoundConfig extends DownloadCallback {

    @JsonProperty("t")
    public String title;

    @JsonProperty("p")
    public String filename;

    @JsonProperty("d")
    public float duration;

    public boolean free;

    public SoundGroupConfig owner;

    @Override
    public Class getDownloadEventClass() {
        return SoundDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            ConfigManager.getInstance().addRecentSound(this);
        }
    }
}
