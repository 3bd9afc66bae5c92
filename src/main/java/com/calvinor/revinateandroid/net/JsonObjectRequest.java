/*
 * Serialises the given JSONObject to a string once, at construction, and sends it as a UTF-8 body
 * with a JSON content type. Headers and response parsing come from JsonRequest.
 */
package com.calvinor.revinateandroid.net;

import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Request with a JSON body (PUT, or POST with the 5-argument constructor); the answer is read like
 * JsonRequest.
 */
public class JsonObjectRequest<T> extends JsonRequest<T> {
    private final String mRequestBody;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Class<T> clazz,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, listener, errorListener);
        // A null JSONObject leaves no body: getBody then returns null, and Volley writes nothing.
        mRequestBody = jsonRequest == null ? null : jsonRequest.toString();
    }

    public JsonObjectRequest(String url, JSONObject jsonRequest, Class<T> clazz,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, jsonRequest, clazz, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Encodes as UTF-8 explicitly, to agree with the charset declared in getBodyContentType.
        return mRequestBody == null ? null : mRequestBody.getBytes(StandardCharsets.UTF_8);
    }
}
