/*
 * GET that validates a user by gunzipping the response body and mapping it into UserValidation. A
 * body that cannot be read that way still counts as success when the status is 200, and yields a
 * UserValidation flagged as an SSO user. Other statuses, and any non-IO failure, become a
 * ParseError.
 */
package com.calvinor.revinateandroid.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.UserValidation;
import com.calvinor.revinateandroid.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class ValidateUserRequest extends JsonRequest<UserValidation> {

    public ValidateUserRequest(String url, BaseNetworkListener<UserValidation> listener) {
        super(Method.GET, url, UserValidation.class, listener, listener);
    }

    @Override
    protected Response<UserValidation> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body must be gzip data. A plain body makes the GZIPInputStream constructor throw
            // an IOException; with status 200 that leads to the SSO branch, and with any other
            // status to a ParseError.
            String convertedStr =
                StringUtil.convertStreamToString(
                    new GZIPInputStream(new ByteArrayInputStream(response.data)));
            UserValidation validation = CalvinorApplication.getObjectMapper().readValue(convertedStr, mClazz);
            return Response.success(validation, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            //for sso
            if(response.statusCode == 200){
                UserValidation userValidation = new UserValidation();
                userValidation.setSsoUser(true);
                return Response.success(userValidation, HttpHeaderParser.parseCacheHeaders(response));
            }else{
                return Response.error(new ParseError(e));
            }
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }

    }

}
