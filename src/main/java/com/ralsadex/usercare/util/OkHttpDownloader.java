/*
 * Adapts an OkHttp client to Picasso's Downloader so image loads go through OkHttp and its disk
 * cache. load turns Picasso's network policy into an OkHttp cache control, records the call by URI
 * so cancelCall can cancel it later, runs the call synchronously and wraps the body stream.
 * shutdown closes the client's cache.
 */
package com.ralsadex.usercare.util;

import android.net.Uri;
import android.util.Log;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class OkHttpDownloader implements Downloader {

    private final Call.Factory callFactory;
    private final Cache cache;
    /**
     * Accessed under this object's lock through trackCall and cancelCall. An entry stays until
     * cancelCall removes it, and a new load for the same URI replaces the old call.
     */
    private HashMap<Uri, Call> callsByUri = new HashMap<>();
    private HashMap<Uri, okhttp3.Response> responsesByUri = new HashMap<>();

    public OkHttpDownloader(OkHttpClient callFactory) {
        this.callFactory = callFactory;
        // Null when the client was built without a cache, which shutdown checks for.
        cache = callFactory.cache();
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 sends no cache control and leaves OkHttp's default caching. Offline-only
        // forces the cache. Otherwise noCache and noStore are set for whichever of reading and
        // writing the policy turns off.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }
        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }
        Request request = builder.build();
        Call call = callFactory.newCall(request);
        trackCall(uri, call);
        // Blocks the calling thread until the response headers arrive. A call cancelled through
        // cancelCall makes this throw IOException.
        okhttp3.Response response = call.execute();

        int responseCode = response.code();
        // Any status of 300 or more closes the body and throws with the code at the start of the
        // message; a 404, for example, gives a message starting with "404".
        if (responseCode >= 300) {
            response.body().close();
            throw new Downloader.ResponseException(responseCode + " " + response.message(), networkPolicy,
                    responseCode);
        }

        // True whenever a cached response took part, including a conditional hit that was
        // validated with the server.
        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();
        // Content length is -1 when the server sends none. The body stream stays open for Picasso
        // to read and close.
        return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    /**
     * 取消指定uri的下载
     */
    public synchronized void cancelCall(Uri uri) {
        // An unknown URI is only logged. A known one is cancelled if it is not already cancelled,
        // then removed from the map.
        Call call = callsByUri.get(uri);
        if (call != null) {
            if (!call.isCanceled()) {
                call.cancel();
            }
            callsByUri.remove(uri);
        } else
            Log.d("Picasso_kt", "the download queue don't have the uri " + uri);
    }

    /**
     * Picasso calls this when it shuts down; the client's cache is closed then.
     */
    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 记录指定uri的下载请求
     */
    public synchronized void trackCall(Uri uri, Call request) {
        callsByUri.put(uri, request);
    }
}
