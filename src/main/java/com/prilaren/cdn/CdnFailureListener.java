package com.prilaren.cdn;

/**
 * CDN失败监听
 */
public interface CdnFailureListener {
    /**
     * 联网失败，弹出服务不可用界面
     */
    void onPopServiceFailedDialog();
}
