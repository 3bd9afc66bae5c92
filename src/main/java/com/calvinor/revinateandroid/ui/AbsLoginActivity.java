/*
 * onCreate wires the login button to the subclass's doLogin and builds a LoginListener whose error
 * path also drops the Auth0 credentials and shows the button again. LoginListener turns a login
 * answer into stored state. On success it resets the preferences when a different user signs in,
 * enables push for the user's e-mail, saves the user and opens Home. On failure it clears the
 * stored user and reports the error. getLauncherIntent always targets Auth0LoginActivity, which is
 * also where logout lands.
 */
package com.calvinor.revinateandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.coredroid.lite.CoreApplication;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.bo.User;
import com.calvinor.revinateandroid.net.Auth0CredentialManager;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.ProgressBarAction;
import com.urbanairship.UAirship;

import java.io.IOException;

/**
 * Base of the sign-in screen: a login button that calls doLogin() and the listener that stores
 * the signed-in user and opens Home.
 */
public abstract class AbsLoginActivity extends BaseFragmentActivity {

    /**
     * Passed to the login listener as its ServiceAction, which is hidden when the answer arrives.
     */
    protected ProgressBarAction mProgressBarAction;
    protected BaseNetworkListener<User> mLoginListener;

    /**
     * Static, so logout can open the login screen without an instance of this class.
     */
    public static Intent getLauncherIntent(Context context) {
        return new Intent(context, Auth0LoginActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abs_login);
        mProgressBarAction = new ProgressBarAction(this);
        // The anonymous subclass adds steps specific to this screen around LoginListener's shared
        // error handling.
        mLoginListener = new LoginListener(this, mProgressBarAction) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The Auth0 session goes with the stored user, and the user can sign in again.
                Auth0CredentialManager.getInstance().clearCredentials();
                // Runs after the Auth0 credentials are cleared, so both they and the stored user
                // are gone before any message appears.
                super.onErrorResponse(error);
                // Shown again so the user can retry.
                findViewById(R.id.buttonAuthLogin).setVisibility(View.VISIBLE);
            }
        };
        findViewById(R.id.buttonAuthLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    protected abstract void doLogin();

    /**
     * Hides the progress bar first, then shows the button and puts the message under the
     * login-failed title.
     */
    protected void showReLoginRequiredMessage(String message) {
        if (mProgressBarAction != null) {
            mProgressBarAction.hide();
        }
        findViewById(R.id.buttonAuthLogin).setVisibility(View.VISIBLE);
        showErrorNotification(getString(R.string.login_failed_title), message);
    }

    /**
     * Handles the user request of a login (LoginActivity's and this screen's).
     * <b>Success</b> stores the user and e-mail, enables notifications and opens Home.
     * <b>Error</b> clears the stored user and credentials; a 401 shows the login failed message,
     * any other error a generic message.
     */
    public static class LoginListener extends BaseNetworkListener<User> {

        /**
         * The activity that shows the messages and starts Home.
         */
        private final BaseFragmentActivity mActivity;

        public LoginListener(BaseFragmentActivity activity, ServiceAction action) {
            super(action);
            mActivity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The base class hides the ServiceAction and handles 401 and 412;
            // displayAuthorizationFailDialog is empty here, so a 401 gets only the notification
            // below.
            super.onErrorResponse(error);
            CalvinorAppPreferences preferences = CalvinorApplication.getPreferences();
            preferences.setCurrentUser(null);
            preferences.setEncodedCredentials(null);
            CoreApplication.getState().sync();
            // UnknownHostException and ConnectException are IOExceptions too.
            if (error.getCause() instanceof IOException) {
                // A connection failure has no response, so it gets both this dialog and the
                // generic notification below.
                DialogUtil.createAlertDialog(mActivity, R.string.error_title, R.string.no_connection_message);
            }
            // A 401 means the credentials were rejected; every other case, including no response
            // at all, gets the generic message.
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                mActivity.showErrorNotification(mActivity.getString(R.string.login_error_title), mActivity.getString(R.string.login_failed_message));
            } else {
                mActivity.showErrorNotification(mActivity.getString(R.string.login_failed_title), mActivity.getString(R.string.unexpected_error_message));
            }
        }

        @Override
        public void onResponse(User user) {
            super.onResponse(user);
            // Preferences are cleaned only when the last logged user is a different one.
            String lastUserEmail = CalvinorApplication.getPreferences().getUserEmail();
            // With no stored e-mail, as on a first sign-in, the preferences are kept.
            if (lastUserEmail != null && !lastUserEmail.equals(user.getEmail())) {
                CalvinorApplication.getInstance().cleanPreferences();
                LogIt.d(mActivity, "Cleaning app preferences as new user is different from the last one");
            }
            // Push is enabled and the named user is set to the e-mail, so notifications can be
            // addressed to this user.
            UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
            UAirship.shared().getNamedUser().setId(user.getEmail());
            CalvinorApplication.getPreferences().setCurrentUser(user);
            CalvinorApplication.getPreferences().setUserEmail(user.getEmail());
            // Written out before Home starts, so the next screen reads the new user.
            CoreApplication.getState().sync();
            mActivity.startActivity(new Intent(mActivity, HomeActivity.class));
            // Removes the login screen from the back stack.
            mActivity.finish();
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            // Hands the message and store URL to the activity's force-update message.
            mActivity.showForceUpdateMessage(message, url);
        }

        /**
         * Left empty because onErrorResponse already reports a 401 through its error notification.
         */
        @Override
        public void displayAuthorizationFailDialog() {
        }
    }
}
