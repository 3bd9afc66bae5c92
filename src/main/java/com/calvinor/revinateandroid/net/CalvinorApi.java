/*
 * Static helpers that build Volley requests for the app's REST calls and add them all to one
 * shared request queue. Each public method picks a request type (typed object, typed list, HEAD,
 * plain string, raw JSONObject, save toggle or user validation). It passes one BaseNetworkListener
 * as both the success and the error listener, then enqueues the request, so results arrive only
 * through that listener. Most GET-style helpers turn caching on. Only stringRequest tags with
 * REQUEST_TAG, so cancelAllRequest reaches only those requests. doLogin stores Basic credentials
 * and the SSO flag before it queues the login call.
 */
package com.calvinor.revinateandroid.net;

import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.coredroid.lite.CoreApplication;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.bo.DateFilter;
import com.calvinor.revinateandroid.bo.MentionType;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.bo.User;
import com.calvinor.revinateandroid.bo.UserValidation;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.MentionTypeManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalvinorApi {
    public static final String DEVICE_TYPE_FIELD = "deviceType";
    public static final String DEVICE_TYPE_VALUE = "android";
    public static final String DEVICE_TOKEN = "deviceToken";
    /**
     * Booleans go to the API as these strings, not as JSON true/false. The save helpers send
     * API_FALSE_STRING when the item is currently saved, which turns each save call into a toggle.
     */
    public static final String API_TRUE_STRING = "yes";
    public static final String API_FALSE_STRING = "no";
    public static final String API_REVIEW = "review";
    public static final String API_SAVED = "saved";
    public static final String API_HOTEL = "hotel";
    public static final String API_ALIASES = "aliases";
    public static final String API_NOTIFICATION = "notifications";
    public static final String API_NOTIFICATION_REVIEW_SITES = "reviewSites";
    public static final String API_APN = "apn";
    public static final String API_VERSION="1.1.5";
    public static final String ENCODING = "UTF-8";
    public static final String MIME_TYPE = "text/html";
    public static final String PLATFORM_AGGREGATION_COUNT = "Platform-Calvinor-Aggregation-Count";
    public static final String PLATFORM_PAGE_FIRST = "Platform-Calvinor-Page-First";
    public static final String PLATFORM_PAGE_NEXT = "Platform-Calvinor-Page-Next";
    public static final String CALVINOR_CLIENT = "calvinor-android";
    /**
     * Set only by stringRequest, and cancelAllRequest cancels by this tag, so the other requests
     * built here keep running.
     */
    public static final String REQUEST_TAG = "request_tag";
    /**
     * Placed on SaveReviewRequest and SaveMentionTypeRequest; because it differs from REQUEST_TAG,
     * cancelAllRequest does not cancel a pending save.
     */
    public static final String SAVE_TAG = "save_tag";
    public static final int MAX_COMPETITOR_REVIEW = 999;
    private static final String TAG = "CalvinorApi";
    /**
     * Read once, when the class is first loaded. Every helper adds to this same queue, so a queue
     * the application swaps in later is not used here.
     */
    private static RequestQueue mRequestQueue = CalvinorApplication.getRequestQueue();

    /**
     * Generic GET whose body JsonRequest parses into clazz, with response caching turned on.
     */
    private static <T> void getJsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                                           Response.ErrorListener errorListener) {
        LogIt.d(CalvinorApi.class, "calling:", url);
        JsonRequest<T> jsonRequest = new JsonRequest<>(
            Request.Method.GET, url, clazz, listener,
            errorListener);

        jsonRequest.setShouldCache(true);
        // Add the request to the RequestQueue.
        mRequestQueue.add(jsonRequest);

    }

    /**
     * PUT that toggles a saved flag at url: saved true sends {"saved":"no"} and saved false sends
     * {"saved":"yes"}. If building the body throws, nothing is queued and the listener is never
     * called.
     */
    public static <T> void saveUnsavePutRequest(String url, Class<T> clazz
        , boolean saved, final BaseNetworkListener<T> baseNetworkListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CalvinorApi.API_SAVED, saved ? CalvinorApi.API_FALSE_STRING : CalvinorApi.API_TRUE_STRING);
            JsonObjectRequest<T> jsonObjectRequest = new JsonObjectRequest<>(
                com.android.volley.Request.Method.PUT, url, jsonObject, clazz, baseNetworkListener, baseNetworkListener);
            mRequestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            LogIt.e(TAG, "error saving review - " + url);
        }
    }

    // toggles the saved state of a competitor review
    public static void saveUnsaveCompetitorReview(CompetitorReview review, final BaseNetworkListener<CompetitorReview> baseNetworkListener, SaveReviewRequest.DeliverCompetitorReview deliverCompetitorReview) {
        // A null review is ignored and no callback fires. Otherwise the body carries the inverse
        // of isSaved(), and SaveReviewRequest later writes the server's value back into this same
        // review object.
        if (review != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(CalvinorApi.API_SAVED, review.isSaved() ? CalvinorApi.API_FALSE_STRING : CalvinorApi.API_TRUE_STRING);
                mRequestQueue.add(new SaveReviewRequest(review, jsonObject, baseNetworkListener, deliverCompetitorReview));
            } catch (JSONException e) {
                LogIt.e(TAG, "error saving review - " + review.getUri());
            }
        }
    }

    /**
     * Same toggle as for competitor reviews: null is ignored, the body holds the inverse of
     * isSaved(), and the PUT goes to the mention type's own URI.
     */
    public static void saveUnsaveMentionType(MentionType mentionType, final BaseNetworkListener<MentionType> baseNetworkListener, SaveMentionTypeRequest.DeliverMentionType deliverMentionType) {
        if (mentionType != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(CalvinorApi.API_SAVED, mentionType.isSaved() ? CalvinorApi.API_FALSE_STRING : CalvinorApi.API_TRUE_STRING);
                mRequestQueue.add(new SaveMentionTypeRequest(mentionType, jsonObject, baseNetworkListener, deliverMentionType));
            } catch (JSONException e) {
                LogIt.e(TAG, "error saving mention type - " + mentionType.getUri());
            }
        }
    }

    /**
     * PUT with a body the caller builds; unlike the GET helpers it does not call setShouldCache.
     */
    public static <T> void putJsonRequest(String url, JSONObject jsonObject, Class<T> clazz,
                                          Response.Listener<T> listener,
                                          Response.ErrorListener errorListener) {
        LogIt.d(CalvinorApi.class, "calling:", url);
        JsonObjectRequest<T> jsonObjectRequest = new JsonObjectRequest<>(
            com.android.volley.Request.Method.PUT, url, jsonObject, clazz, listener,
            errorListener);

        // Add the request to the RequestQueue.
        mRequestQueue.add(jsonObjectRequest);

    }


    /**
     * Uses the JsonObjectRequest constructor that takes no method argument, so that constructor
     * decides the HTTP method.
     */
    public static <T> void postJsonObjectRequest(String url, final JSONObject jsonObject, Class<T> clazz, BaseNetworkListener<T> listener) {

        LogIt.d(CalvinorApi.class, "calling:", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest<>(
                url, jsonObject, clazz, listener,
                listener);

        jsonObjectRequest.setShouldCache(true);
        // Add the request to the RequestQueue.
        mRequestQueue.add(jsonObjectRequest);

    }

    /**
     * BaseNetworkListener serves as both the success and the error listener, so one object sees
     * either outcome.
     */
    public static <T> void getJsonRequest(String url, Class<T> clazz, BaseNetworkListener<T> baseNetworkListener) {
        getJsonRequest(url, clazz,
            baseNetworkListener, baseNetworkListener);
    }

    private static <T> void getJsonListRequest(String url, Class<T> clazz, Response.Listener<List<T>> listener,
                                               Response.ErrorListener errorListener) {
        LogIt.d(CalvinorApi.class, "calling:", url);
        JsonListRequest<T> jsonListRequest = new JsonListRequest<>(
            com.android.volley.Request.Method.GET, url, clazz, listener,
            errorListener);

        jsonListRequest.setShouldCache(true);

        // Add the request to the RequestQueue.
        mRequestQueue.add(jsonListRequest);

    }

    public static <T> void getJsonListRequest(String url, Class<T> clazz, BaseNetworkListener<List<T>> baseNetworkListener) {
        getJsonListRequest(url, clazz,
            baseNetworkListener, baseNetworkListener);
    }

    /**
     * HEAD request, so no body is parsed into a model; the listener's result type is left open.
     */
    public static void callHeadRequest(String url, BaseNetworkListener<?> networkListener) {
        LogIt.d(CalvinorApi.class, "calling:", url);
        HeadRequest headRequest = new HeadRequest<>(Request.Method.HEAD, url,
            networkListener, networkListener);
        headRequest.setShouldCache(true);
        // Add the request to the RequestQueue.
        mRequestQueue.add(headRequest);
    }

    /**
     * For user "a" and password "b", the string "a:b" is Base64-encoded with NO_WRAP to "YTpi", so
     * the stored value is "Basic YTpi" with no trailing newline. The credentials and isSSO are
     * written and synced before the login GET is queued. They stay stored whatever the login
     * outcome.
     */
    public static void doLogin(String username, String password, boolean isSSO, BaseNetworkListener<User> listener) {
        String endPoint = EndPointBuilder.getLogIn(username, password);
        LogIt.d(CalvinorApi.class, "calling:", endPoint);
        // save the login for later use
        String userpass = username + ":" + password;
        String credentials = "Basic " + Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
        CalvinorAppPreferences appPreferences = CalvinorApplication.getPreferences();
        appPreferences.setEncodedCredentials(credentials);
        appPreferences.setSSO(isSSO);
        CoreApplication.getState().sync();
        getJsonRequest(endPoint, User.class, listener, listener);
    }

    public static void getDateFilters(FragmentActivity activity) {
        getDateFilters(new DateFilterNetworkListener(activity));

    }




    public static void getDateFilters(DateFilterNetworkListener dateFilterNetworkListener) {

        getJsonListRequest(EndPointBuilder.getDateFilter(), DateFilter.class, dateFilterNetworkListener);

    }

    /**
     * Queued as built, with no cache flag or tag set here, so cancelAllRequest does not reach it.
     */
    public static void loadMentionType(String url, MentionTypeManager.EnumMentionType mentionType,
                                       BaseNetworkListener<List<MentionType>> host, MentionTypeRequest.OnMentionTypeResponse onMentionTypeResponse) {
        MentionTypeRequest mentionTypeRequest = new MentionTypeRequest(url, mentionType, host, onMentionTypeResponse);
        mRequestQueue.add(mentionTypeRequest);
    }

    public static void getUserInfo(String userId, BaseNetworkListener<User> baseNetworkListener) {
        getJsonRequest(EndPointBuilder.getUserInfoUrl(userId), User.class, baseNetworkListener);
    }

    /**
     * The one helper that tags with REQUEST_TAG; the raw response body reaches the listener as a
     * String, with caching on.
     */
    public static void stringRequest(String url, BaseNetworkListener<String> listener) {
        StringRequest stringRequest = new StringRequest(url, listener, listener);
        stringRequest.setShouldCache(true);
        stringRequest.setTag(REQUEST_TAG);
        mRequestQueue.add(stringRequest);
    }

    /**
     * Cancels only requests tagged REQUEST_TAG, which in this class means those made by
     * stringRequest.
     */
    public static void cancelAllRequest() {
        mRequestQueue.cancelAll(REQUEST_TAG);
    }

    /**
     * Sending the request and get JSON object response.
     *
     * @param url
     * @param listener
     */
    public static void getJSONObjectRequest(String url, BaseNetworkListener<JSONObject> listener) {
        // An empty JSONObject goes as the request body. VolleyJsonRequest supplies the headers and
        // gunzips the response into the JSONObject the listener receives.
        VolleyJsonRequest vJsonRequest = new VolleyJsonRequest(
            Request.Method.GET, url, new JSONObject(), listener,
            listener);
        vJsonRequest.setShouldCache(true);
        mRequestQueue.add(vJsonRequest);
    }


    /**
     * Not cached. ValidateUserRequest chooses between a parsed UserValidation, an SSO placeholder
     * and an error.
     */
    public static void validateUserRequest(String url, BaseNetworkListener<UserValidation> listener) {
        LogIt.d(CalvinorApi.class, "calling:", url);
        ValidateUserRequest validateUserRequest = new ValidateUserRequest(url, listener);
        mRequestQueue.add(validateUserRequest);
    }
}
