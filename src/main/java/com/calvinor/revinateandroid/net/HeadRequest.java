/*
 * Reuses JsonRequest's headers and delivery but passes no class and no type, so nothing is read
 * from the body and only the stored response headers carry information.
 */
package com.calvinor.revinateandroid.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

/**
 * HEAD request: the listener gets onResponseHeader, then onResponse(null).
 */
public class HeadRequest<T> extends JsonRequest<T> {

    public HeadRequest(int method, String url, BaseNetworkListener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parse(response, null);
    }
}
