/*
 * Base of the app's Volley requests. Subclasses pick the target type (a class, a list type or
 * none) by overriding parseNetworkResponse, and all of them share parse. parse runs on Volley's
 * network thread and stores the headers for deliverResponse, which runs on the main thread.
 */
package com.calvinor.revinateandroid.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.util.HeaderRequestUtil;
import com.calvinor.revinateandroid.util.StringUtil;
import com.fasterxml.jackson.databind.JavaType;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * GET of one JSON object: app headers, gzip body parsed with the app's ObjectMapper. The response
 * headers go to a BaseNetworkListener's onResponseHeader before onResponse.
 */
public class JsonRequest<T> extends Request<T> {
    protected final Class<T> mClazz;
    private final Response.Listener<T> mListener;
    private Map<String, String> mResponseHeaders;

    public JsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    /**
     * The body is assumed to be gzip data; any other body makes GZIPInputStream throw, and parse
     * turns that into a ParseError.
     */
    static String getBodyString(NetworkResponse response) throws Exception {
        return StringUtil.convertStreamToString(
                new GZIPInputStream(new ByteArrayInputStream(response.data)));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return HeaderRequestUtil.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Turns mClazz into a JavaType, so single-object and list requests share the same parse
        // path.
        return parse(response, CalvinorApplication.getObjectMapper().constructType(mClazz));
    }

    /**
     * Keeps the response headers; a null type skips the body (HEAD).
     */
    protected Response<T> parse(NetworkResponse response, JavaType type) {
        // Stored before the body is read, so deliverResponse has the headers even when the body is
        // skipped or fails to parse.
        mResponseHeaders = response.headers;
        try {
            T result = type == null ? null
                    : CalvinorApplication.getObjectMapper().<T>readValue(getBodyString(response), type);
            // Passing the cache headers lets Volley's cache follow the server's caching rules for
            // this entry.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, whether gzip, I/O or JSON, becomes a ParseError that Volley delivers to
            // the error listener.
            return Response.error(new ParseError(e));
        }
    }

    protected String getResponseHeader(String name) {
        return mResponseHeaders == null ? null : mResponseHeaders.get(name);
    }

    @Override
    protected void deliverResponse(T response) {
        // Only a BaseNetworkListener has onResponseHeader; any other listener just receives the
        // result.
        if (mListener instanceof BaseNetworkListener && mResponseHeaders != null) {
            ((BaseNetworkListener<?>) mListener).onResponseHeader(mResponseHeaders);
        }
        mListener.onResponse(response);
    }
}
