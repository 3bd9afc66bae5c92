/*
 * Builds the HTTP header map for API requests. It sets fixed Accept and gzip headers, the client
 * name and app version, one of two authorization schemes, and a device token for SSO users. An
 * Auth0 ID token, when the application holds non-empty Auth0 credentials, takes priority over
 * stored encoded credentials. If neither exists, the map has no Authorization header and only an
 * error is logged. The thrown AuthFailureError matches the signature of Volley's
 * Request.getHeaders.
 */
package com.calvinor.revinateandroid.util;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.net.CalvinorApi;

import java.util.HashMap;
import java.util.Map;

public class HeaderRequestUtil {
    private static final String ACCEPT_FIELD = "Accept";
    private static final String ACCEPT_VALUE = "*/*";

    private static final String ACCEPT_ENCODING_FIELD = "Accept-Encoding";
    private static final String ACCEPT_ENCODING_VALUE = "gzip";

    private static final String PLATFORM_FIELD = "Platform-Calvinor-Client-Name";
    private static final String APP_VERSION_FIELD = "Platform-Calvinor-Client-Version";
    private static final String AUTHORIZATION_FIELD = "Authorization";

    private static final String AUTH0_ID_TOKEN_FIELD = "x-auth0-authentication";

    private static final String API_DEVICE_TOKEN = "Platform-Calvinor-Device-Token";

    public static Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();

        final CalvinorAppPreferences preferences = CalvinorApplication.getPreferences();
        final String encodedCredentials = preferences.getEncodedCredentials();
        final boolean isSso = preferences.isSSO();

        headers.put(ACCEPT_FIELD, ACCEPT_VALUE);
        headers.put(ACCEPT_ENCODING_FIELD, ACCEPT_ENCODING_VALUE);
        headers.put(PLATFORM_FIELD, CalvinorApi.CALVINOR_CLIENT);
        headers.put(APP_VERSION_FIELD, CalvinorApplication.getVersionName());

        // The empty string stands for "no Auth0 token". TextUtils.isEmpty also treats a null
        // getIdToken() as empty, so one check below covers missing credentials as well as a null
        // or empty token.
        final String auth0IdToken;
        if (CalvinorApplication.getInstance().getAuth0Credentials() != null) {
            auth0IdToken = CalvinorApplication.getInstance().getAuth0Credentials().getIdToken();
        }
        else {
            auth0IdToken = "";
        }

        // If auth0IdToken exists, do auth0 authentication by passing the idToken in the request header
        if (!TextUtils.isEmpty(auth0IdToken)) {
            // With Auth0, Authorization carries a fixed constant value, and the actual identity is
            // sent in the x-auth0-authentication header.
            headers.put(AUTHORIZATION_FIELD, "Basic Og==");
            headers.put(AUTH0_ID_TOKEN_FIELD, auth0IdToken);
        }
        else if (!TextUtils.isEmpty(encodedCredentials)){
            // Otherwise, do authentication in the old way by passing the encoded credentials
            // to the request header
            headers.put(AUTHORIZATION_FIELD, encodedCredentials);
        }
        else {
            LogIt.e(HeaderRequestUtil.class, "Encoded credentials are emptied");
        }

        // The device token header is added only for SSO logins and only when the APID is
        // non-empty. A missing APID is logged and the headers are still returned.
        if (isSso) {
            if (!TextUtils.isEmpty(CalvinorApplication.getAPID())) {
                headers.put(API_DEVICE_TOKEN, CalvinorApplication.getAPID());
            }
            else {
                LogIt.e(HeaderRequestUtil.class, "APID is empty");
            }
        }

        return headers;
    }
}
