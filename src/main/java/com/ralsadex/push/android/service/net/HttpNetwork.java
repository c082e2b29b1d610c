/*
 * Network implementation that runs an HttpRequest through HttpExecutor and turns a 200 reply into
 * an HttpResponse2 that holds the body bytes. Bodies are read in a pooled 1024-byte chunk into a
 * PooledOutputStream, and both draw on one BufferPool capped at 4096 bytes in total. A non-200
 * status or an I/O failure yields null, so callers of perform must handle a null response.
 */
package com.ralsadex.push.android.service.net;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

import com.ralsadex.push.android.service.HttpRequest;
import com.ralsadex.push.android.service.NetworkRequest;
import com.ralsadex.push.android.service.NetworkResponse;

public final class HttpNetwork implements Network
{

    @Override
    public final NetworkResponse perform(NetworkRequest request)
    {
        // The cast throws ClassCastException for any NetworkRequest that is not an HttpRequest.
        return performRequest((HttpRequest) request);
    }

    /** Maximum total size of the pooled buffers. */
    private static int BUFFER_SIZE = 4096;
    private BufferPool pool = new BufferPool(BUFFER_SIZE);

    /** The HTTP stack to use for all network requests. */
    private HttpExecutor httpExecutor;

    public HttpNetwork(HttpExecutor httpExecutor) {
        this.httpExecutor = httpExecutor;
    }

    @SuppressWarnings("deprecation")
    private NetworkResponse performRequest(HttpRequest request)
    {
        Log.d("HttpNetwork", "performRequest request=" + request.getClass().getName());
        NetworkResponse response = null;

        try
        {
            final HttpResponse httpResponse = httpExecutor.execute(request);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            Log.d("HttpNetwork", "performRequest statusCode=" + statusCode);

            if (statusCode == 200)
            {
                byte[] responseContents = null;
                responseContents = readEntity(httpResponse.getEntity());
                Log.d("HttpNetwork", "performRequest responseContents=" + responseContents);

                response = new HttpResponse2(statusCode, responseContents, null);
            }
            else if (httpResponse.getEntity() != null)
            {
                // A non-200 body is consumed so the underlying connection is released, but no
                // response object is built and null is returned.
                httpResponse.getEntity().consumeContent();
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Reads the contents of HttpEntity into a byte[].
     */
    private byte[] readEntity(HttpEntity entity) throws IOException
    {
        InputStream in = null;
        // getContentLength is -1 when the length is unknown; PooledOutputStream raises any size
        // below 256 to 256, so max(-1, 256) gives a 256-byte start.
        PooledOutputStream bytes = new PooledOutputStream(pool, (int)entity.getContentLength());
        byte[] buffer = null;
        try
        {
            in = entity.getContent();
            buffer = pool.getBuffer(1024);
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                bytes.write(buffer, 0, count);
            }
            // toByteArray returns a copy, made before the finally block hands the stream's buffer
            // back to the pool, so the result is not shared with later borrowers.
            return bytes.toByteArray();
        }
        finally
        {
            try
            {
                // Close the InputStream and release the resources by "consuming the content".
                entity.consumeContent();
            }
            catch (IOException e)
            {
                // This can happen if there was an exception above that left the entity in
                // an invalid state.
            }
            // buffer is still null if getContent threw, and returnBuffer ignores null; a stream
            // buffer that grew past 4096 bytes is dropped by the pool when close returns it.
            pool.returnBuffer(buffer);
            bytes.close();
        }
    }

}
