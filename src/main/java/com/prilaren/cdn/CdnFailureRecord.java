/*
 * Mutable holder for one reported failure, queued by CdnFailoverManager.enqueueFailure and read by
 * its worker thread.
 */
package com.prilaren.cdn;

import java.io.IOException;

/**
 * 每个请求失败记录
 */
public class CdnFailureRecord {
    public IOException exception;

    public int errorCode;

    public String url;

    public CdnFailureRecord(IOException exception, int errorCode, String url) {
        this.exception = exception;
        this.errorCode = errorCode;
        this.url = url;
    }
}
