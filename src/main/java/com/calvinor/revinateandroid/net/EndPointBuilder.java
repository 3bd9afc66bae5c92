/*
 * Builds request URLs as strings. Fixed API paths are appended to the base URL, which is read from
 * resources on every call, and server-given URLs get query parameters through addEndPointParams.
 * It also keeps a static list of named static-page URLs, which is set once fetched and searched by
 * option name.
 */
package com.calvinor.revinateandroid.net;

import android.net.Uri;
import android.text.TextUtils;

import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.StaticUrl;

import java.util.List;

/**
 * Builds the API entry points from R.string.api_base_url and the query strings added to server URLs.
 */
public class EndPointBuilder {

    public enum UrlStaticOption {
        FAQ, TERMS, PRIVACY, FEEDBACK
    }

    /**
     * Shared by all callers; setStaticEndPointList replaces it as a whole, and it stays null until
     * then.
     */
    private static List<StaticUrl> sStaticUrlList;

    private static String getBaseUrl() {
        // Paths are joined by plain concatenation, so the resource value must end with "/" for
        // "login" to form a separate path segment.
        return CalvinorApplication.getInstance().getString(R.string.api_base_url);
    }

    public static String getLogIn(String username, String password) {
        return getBaseUrl() + "login";
    }

    public static String getUserInfoUrl(String email) {
        return getBaseUrl() + "userinfo?email=" + Uri.encode(email);
    }

    public static String getUserVerify(String email) {
        return getBaseUrl() + "users/verify?email=" + email;
    }

    public static String getSSOLoginUrl(String email) {
        return getBaseUrl() + "sso/login?email=" + email;
    }

    public static String getMobileSession() {
        return getBaseUrl() + "mobile/session";
    }

    public static String getForgotPassword(String email) {
        return getBaseUrl() + "users/password?email=" + email;
    }

    public static String getDateFilter() {
        return getBaseUrl() + "datefilters";
    }

    public static String getPropertiesGroup(String hotelsUrl) {
        return hotelsUrl;
    }

    public static String getShortUrl() {
        return getBaseUrl() + "shorturl";
    }

    public static String getStaticUrls() {
        return getBaseUrl() + "staticurls";
    }

    public static void setStaticEndPointList(List<StaticUrl> staticUrlList) {
        sStaticUrlList = staticUrlList;
    }

    /**
     * Null until the static URL list is set or when it has no entry of that name.
     */
    public static String getStaticUrlEndPoint(UrlStaticOption option) {
        if (sStaticUrlList != null) {
            for (StaticUrl staticUrl : sStaticUrlList) {
                // The comparison ignores case, so an entry named "faq" answers FAQ, and the first
                // matching entry wins.
                if (option.name().equalsIgnoreCase(staticUrl.getName())) {
                    return staticUrl.getUrl();
                }
            }
        }
        return null;
    }

    public static String getMentionType(String url, String type) {
        return addEndPointParams(url, "type=" + type);
    }

    public static String getMentionTypeMultipleType(String url, String type, int count, String filter) {
        // addEndPointParams drops a null or empty filter, so (u, "review", 5, null) gives
        // u?type=review&size=5.
        return addEndPointParams(url, "type=" + type, "size=" + count, filter);
    }

    public static String getEndPointWithFilter(String url, String filter) {
        return addEndPointParams(url, filter);
    }

    /**
     * Appends each non-empty param verbatim, after "?" if the url has no query yet, else after "&".
     */
    public static String addEndPointParams(String url, String... params) {
        StringBuilder builder = new StringBuilder(url);
        for (String param : params) {
            if (!TextUtils.isEmpty(param)) {
                // The builder is searched on every pass, so the first added param gets "?" and
                // later ones "&": "/x" with "a=1","b=2" gives /x?a=1&b=2, and "/x?p=0" gives
                // /x?p=0&a=1&b=2.
                builder.append(builder.indexOf("?") < 0 ? '?' : '&').append(param);
            }
        }
        return builder.toString();
    }
}
