/*
 * Generic PUT of a JSON body whose response is parsed into clazz; one listener receives both the
 * result and any error, and all parsing is left to JsonObjectRequest.
 */
package com.calvinor.revinateandroid.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.json.JSONObject;

public class SaveRequest<T> extends JsonObjectRequest<T> {

    public SaveRequest(String url, Class<T> clazz, final JSONObject jsonRequest,
                       BaseNetworkListener<T> baseNetworkListener) {

        super(Method.PUT, url, jsonRequest, clazz, baseNetworkListener, baseNetworkListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return  super.parseNetworkResponse(response);
    }
}
