/*
 * Describes one CDN source as a dispatch base URL, a direct source URL and a name. Jackson fills
 * instances from the asset and do.json lists using the dis, src and name keys.
 */
package com.prilaren.cdn;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * CDN源，用于下载或者访问cdn资源
 */
public final class CdnSource {

    /**
     * Built-in fallback sources. No equals is defined, so list lookups compare instances by
     * identity.
     */
    public static final CdnSource ALIYUN = new CdnSource("https://resdispatch.cdn-a.example/",
            "https://res.cdn-a.example/", "aliyun");

    public static final CdnSource GZY = new CdnSource("https://dispatch.cdn-b.example/",
            "https://src.cdn-b.example/", "gzy");

    /**
     * 调度的下载地址
     */
    @JsonProperty("dis")
    public String dispatchUrl;

    /**
     * 直接访问地址
     */
    @JsonProperty("src")
    public String srcUrl;

    /**
     * 名字
     */
    @JsonProperty("name")
    public String name;

    /**
     * No-argument constructor for Jackson deserialization.
     */
    public CdnSource() {
    }

    public CdnSource(String dispatchUrl, String srcUrl, String name) {
        this.dispatchUrl = dispatchUrl;
        this.srcUrl = srcUrl;
        this.name = name;
    }
}
