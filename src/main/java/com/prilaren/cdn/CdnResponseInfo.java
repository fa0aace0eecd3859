package com.prilaren.cdn;

/**
 * One CDN response as CdnResponseFormatter writes it to JSON.
 */
public class CdnResponseInfo {
    public String cdn;
    public boolean hit;
    public boolean success;
    public String duration;
    public String size;
    public String date;
}
