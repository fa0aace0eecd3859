/*
 * Describes one downloadable effect sticker: the JSON keys p, s and v fill the thumbnail, the
 * frame list and the VIP flag, while key and downloadState are plain fields. As a DownloadCallback
 * it announces progress through FxDownloadEvent. A percent of exactly 100 marks it SUCCESS and
 * adds it to ConfigManager's recent effects.
 */
package com.prilaren.nineties.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.nineties.cache.ConfigManager;
import com.prilaren.nineties.download.DownloadCallback;
import com.prilaren.nineties.download.DownloadState;
import com.prilaren.nineties.event.FxDownloadEvent;

import java.util.ArrayList;

public class FxConfig extends DownloadCallback {

    public String key;

    @JsonProperty("p")
    public String thumbnail;

    @JsonProperty("s")
    public ArrayList<String> frames;

    @JsonProperty("v")
    public boolean isVip;

    public DownloadState downloadState;


    @Override
    public Class getDownloadEventClass() {
        return FxDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            this.downloadState = DownloadState.SUCCESS;
            ConfigManager.getInstance().addRecentFx(this);
        }
    }
}
