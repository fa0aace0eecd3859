package com.prilaren.http;

import okhttp3.OkHttpClient;

/**
 * The OkHttp client shared by the config loader and the bug-trace reporter.
 */
public class HttpClients {
    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getClient() {
        return client;
    }
}
