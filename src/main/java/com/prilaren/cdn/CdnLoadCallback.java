/*
 * Notified when saved v.json loading finishes; loadLocalConfigs always passes true and null.
 */
package com.prilaren.cdn;

/**
 * 加载配置文件（v.json）回调
 */
public interface CdnLoadCallback {
    void onLoaded(boolean success, CdnConfig config);
}
