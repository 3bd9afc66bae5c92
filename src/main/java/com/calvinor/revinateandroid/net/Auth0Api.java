/*
 * Wraps the Auth0 SDK for the app. One lazily created instance holds the account, its
 * authentication client and the callback scheme, and building it also creates the credential
 * manager with that same client. Login opens the hosted page with the app's scope, and getProfile
 * asks the userinfo endpoint with an access token. doAuthLogOut wipes the local session state and
 * then sends the user to a fresh login task.
 */
package com.calvinor.revinateandroid.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.UserProfile;
import com.coredroid.lite.CoreApplication;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.ui.AbsLoginActivity;
import com.calvinor.revinateandroid.ui.Auth0LoginActivity;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.ProgressBarAction;

/**
 * Auth0 account (client id and domain from the string resources), hosted login, profile lookup and
 * logout. Creating it also sets up the Auth0CredentialManager.
 */
public class Auth0Api {

    /**
     * offline_access asks for a refresh token, which renewing the stored credentials depends on;
     * openid, profile and email cover the identity and userinfo fields.
     */
    private static final String SCOPE = "openid profile email offline_access";
    private static Auth0Api sInstance;
    private final Auth0 mAuth0;
    private final AuthenticationAPIClient mApiClient;
    private final String mScheme;

    private Auth0Api(Context context) {
        mAuth0 = new Auth0(context);
        // Refreshing the stored credentials then goes through /oauth/token.
        mAuth0.setOIDCConformant(true);
        mApiClient = new AuthenticationAPIClient(mAuth0);
        // The scheme is passed to WebAuthProvider for the redirect URI, so the browser result
        // returns to this app.
        mScheme = context.getString(R.string.com_auth0_scheme);
        // Done here so Auth0CredentialManager.getInstance can create the manager by calling this
        // class's getInstance.
        Auth0CredentialManager.init(context, mApiClient);
    }

    public static synchronized Auth0Api getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context, so the singleton holds no reference to an activity.
            sInstance = new Auth0Api(context.getApplicationContext());
        }
        return sInstance;
    }

    public void getProfile(String accessToken, BaseCallback<UserProfile, AuthenticationException> callback) {
        // Asynchronous: the profile or the AuthenticationException is delivered to callback later.
        mApiClient.userInfo(accessToken).start(callback);
    }

    public void doAuthLogin(Activity activity, AuthCallback callback) {
        LogIt.d(Auth0Api.class, "starting hosted login");
        WebAuthProvider.login(mAuth0).withScheme(mScheme).withScope(SCOPE).start(activity, callback);
    }

    /**
     * Clears the Auth0 credentials, the stored user and the encoded credentials, then opens the
     * login screen in its logged-out state on a new task.
     */
    public static void doAuthLogOut(ProgressBarAction progressBarAction, FragmentActivity activity) {
        if (progressBarAction != null) {
            progressBarAction.show();
        }
        // Called only for its side effect: it makes sure the credential manager exists before
        // clearCredentials is called on it.
        Auth0Api.getInstance(activity);
        Auth0CredentialManager.getInstance().clearCredentials();
        CalvinorAppPreferences preferences = CalvinorApplication.getPreferences();
        preferences.setCurrentUser(null);
        preferences.setEncodedCredentials(null);
        // Writes the cleared preferences out before the login task starts.
        CoreApplication.getState().sync();
        if (progressBarAction != null) {
            progressBarAction.hide();
        }
        Intent intent = AbsLoginActivity.getLauncherIntent(activity);
        intent.putExtra(Auth0LoginActivity.IS_LOGGED_OUT_KEY, true);
        // NEW_TASK with CLEAR_TASK removes every existing activity, so Back cannot return to
        // signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
