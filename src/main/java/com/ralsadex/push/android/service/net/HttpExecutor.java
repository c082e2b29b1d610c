/*
 * Turns a service HttpRequest into an Apache HttpClient request and runs it on the shared client.
 * The method code picks the verb, a 5000 ms connection timeout is set on the new request's own
 * params, and the raw HttpResponse is returned for HttpNetwork to read.
 */
package com.ralsadex.push.android.service.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.ralsadex.push.android.service.HttpRequest;

/**
 * Performs an {@link HttpRequest} to create an HTTP response.
 */
public final class HttpExecutor
{

    protected final HttpClient client;

    public HttpExecutor(HttpClient client) {
        this.client = client;
    }

    /**
     * Performs the specified request.
     * 
     * @param httpRequest
     * @return
     * @throws IOException
     */
    public final HttpResponse execute(HttpRequest httpRequest) throws IOException
    {
        HttpUriRequest httpRequest2 = null;
        // Only code 0 (GET) and code 1 (POST) are supported; any other code throws
        // IllegalStateException before any network I/O.
        switch (httpRequest.getMethod())
        {
        case 0:
            httpRequest2 = new HttpGet(httpRequest.getUrl());
            break;
        case 1:
            httpRequest2 = new HttpPost(httpRequest.getUrl());
            break;
        default:
            throw new IllegalStateException("");

        }
        final HttpParams httpParams = httpRequest2.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        return client.execute(httpRequest2);
    }
}
