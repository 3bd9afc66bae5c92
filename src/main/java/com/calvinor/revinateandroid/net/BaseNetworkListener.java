package com.calvinor.revinateandroid.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.PreconditionError;
import com.calvinor.revinateandroid.util.LogIt;

import java.util.Map;

/**
 * Common callback of the API requests. Both outcomes hide the ServiceAction; a 401 asks for the
 * authorization-failed dialog and a 412 force_update precondition for the update dialog
 * (message first, store url second).
 */
public abstract class BaseNetworkListener<T> implements Response.Listener<T>, Response.ErrorListener {
    private ServiceAction mAction;

    public BaseNetworkListener() {
    }

    public BaseNetworkListener(ServiceAction action) {
        mAction = action;
    }

    public void showAction() {
        if (mAction != null) {
            mAction.show();
        }
    }

    @Override
    public void onResponse(T response) {
        if (mAction != null) {
            mAction.hide();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mAction != null) {
            mAction.hide();
        }
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            LogIt.w(this, "no response", error.getMessage());
        } else if (response.statusCode == 401) {
            displayAuthorizationFailDialog();
        } else if (response.statusCode == 412) {
            try {
                PreconditionError preconditionError = CalvinorApplication.getObjectMapper()
                        .readValue(JsonRequest.getBodyString(response), PreconditionError.class);
                if (preconditionError.getEnumFailureType() == PreconditionError.EnumFailureType.FORCE_UPDATE) {
                    displayForceUpdateDialog(preconditionError.getMessage(), preconditionError.getRedirectUri());
                }
            } catch (Exception e) {
                LogIt.e(this, e, "precondition error not read");
            }
        }
    }

    /**
     * Response headers of list and HEAD requests, delivered on the main thread before onResponse.
     */
    public void onResponseHeader(Map<String, String> headers) {
    }

    public abstract void displayAuthorizationFailDialog();

    public abstract void displayForceUpdateDialog(String message, String url);
}
