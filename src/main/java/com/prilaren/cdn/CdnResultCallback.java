/*
 * Receives each v.json fetch outcome: true with the new config, otherwise false and null.
 */
package com.prilaren.cdn;

/**
 * 完成配置文件(v.json)回调
 */

public interface CdnResultCallback {
    void onComplete(boolean success, CdnConfig config);
}
