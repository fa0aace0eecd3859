/*
 * Status values for downloads; ING is set while a request runs.
 */
package com.prilaren.nineties.download;

public enum DownloadState {
    SUCCESS,

    FAIL,

    ING,
    ;

    public DownloadState state;
}
