/*
 * Version counters for sound, music, sticker and hot-update data.
 */
package com.prilaren.nineties.model;

public class VersionConfig {
    public int SoundListVersion = 1;
    public int MusicListVersion = 1;
    public int FxStickersVersion = 1;
    public int HotUpdateVersion = 0;
}
