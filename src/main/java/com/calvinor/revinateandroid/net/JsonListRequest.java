/*
 * Parses a JSON array into a List of the given element class, using a collection type that is
 * built once per request from the shared ObjectMapper's type factory.
 */
package com.calvinor.revinateandroid.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.fasterxml.jackson.databind.JavaType;

import java.util.List;

/**
 * GET of a JSON array of clazz items.
 */
public class JsonListRequest<T> extends JsonRequest<List<T>> {
    private final JavaType mListType;

    public JsonListRequest(int method, String url, Class<T> clazz, Response.Listener<List<T>> listener,
                           Response.ErrorListener errorListener) {
        // The parent gets no class because parsing uses mListType instead of mClazz.
        super(method, url, null, listener, errorListener);
        mListType = CalvinorApplication.getObjectMapper().getTypeFactory().constructCollectionType(List.class, clazz);
    }

    @Override
    protected Response<List<T>> parseNetworkResponse(NetworkResponse response) {
        return parse(response, mListType);
    }
}
