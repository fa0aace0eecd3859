package com.prilaren.nineties.net;

/**
 * One CDN timing report, posted by BugTraceReporter.
 */
public class ReportInfo {
    public String appName;
    public String appVersion;
    public String manufacturer;
    public String model;
    public String sdkVersion;
    public String remark;
    public String log;
}
