/*
 * Raw JSONObject request that replaces Volley's default headers with those from HeaderRequestUtil
 * and decodes the response itself. The body is gunzipped, read into a String and parsed as a
 * JSONObject, with cache metadata taken from the response headers. Every failure on that path is
 * returned as a ParseError rather than thrown.
 */
package com.calvinor.revinateandroid.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calvinor.revinateandroid.util.HeaderRequestUtil;
import com.calvinor.revinateandroid.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyJsonRequest extends com.android.volley.toolbox.JsonObjectRequest {
    public VolleyJsonRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Replaces Volley's header map entirely, so any header this request needs must come from
        // HeaderRequestUtil.
        return HeaderRequestUtil.getHeaders();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Gzip is assumed. An uncompressed body fails in the GZIPInputStream constructor and
            // reaches the final catch, which returns a ParseError.
            String convertedStr =
                StringUtil.convertStreamToString(
                    new GZIPInputStream(new ByteArrayInputStream(response.data)));
            JSONObject jsonObject = new JSONObject(convertedStr);
            return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }


    }
}
