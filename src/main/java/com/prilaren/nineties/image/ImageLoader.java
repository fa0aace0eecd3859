/*
 * Helpers for Glide image loads served through the CDN. toGlideUrl wraps a URL so that every
 * request carries the User-Agent from CdnConfigManager. createImageListener builds a listener that
 * reports network failures of a load back to CdnConfigManager. Both listener callbacks return
 * false, so Glide still does its normal success and error handling.
 */
package com.prilaren.nineties.image;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prilaren.cdn.CdnConfigManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageLoader {
    public static GlideUrl toGlideUrl(final String url) {
        // getHeaders rebuilds the map on each call, so a change to the configured user agent
        // affects later requests.
        return new GlideUrl(url, new Headers() {
            @Override
            public Map getHeaders() {
                return buildHeaders();
            }
        });
    }

    private static Map buildHeaders() {
        Map headers = new HashMap();
        headers.put("User-Agent", CdnConfigManager.getInstance().getUserAgent());
        return headers;
    }

    public static RequestListener<Drawable> createImageListener(final String url) {
        return new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (e != null) {
                    // Only IOException root causes are reported: an HttpException with its status
                    // code, any other IOException as the exception with status -1.
                    List<Throwable> throwables = e.getRootCauses();
                    for (Throwable throwable : throwables) {
                        if (!(throwable instanceof IOException)) continue;
                        IOException ioException = (IOException) throwable;
                        if (ioException instanceof HttpException) {
                            CdnConfigManager.getInstance().reportRequestFailure(null, ((HttpException) ioException).getStatusCode(), url);
                        } else {
                            CdnConfigManager.getInstance().reportRequestFailure(ioException, -1, url);
                        }
                        Log.e("TAG", "onLoadFailed: " + ioException);
                    }
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
    }
}
