/*
 * Stores the Auth0 credentials in shared preferences through the SDK's CredentialsManager and
 * copies every save and clear into the application object. Only Auth0Api creates it, passing its
 * own authentication client. getInstance triggers that creation when needed, so callers never
 * construct it themselves.
 */
package com.calvinor.revinateandroid.net;

import android.content.Context;

import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.storage.CredentialsManager;
import com.auth0.android.authentication.storage.CredentialsManagerException;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.result.Credentials;
import com.calvinor.revinateandroid.CalvinorApplication;

/**
 * Stores the Auth0 credentials in shared preferences (Auth0 CredentialsManager) and keeps the
 * application's in-memory copy, which the request headers read, in step with them.
 */
public class Auth0CredentialManager {

    private static Auth0CredentialManager sInstance;
    private final CredentialsManager mCredentialsManager;

    private Auth0CredentialManager(Context context, AuthenticationAPIClient apiClient) {
        mCredentialsManager = new CredentialsManager(apiClient, new SharedPreferencesStorage(context));
    }

    /**
     * Package-private, and the first call wins: a later call with another client is ignored.
     */
    static void init(Context context, AuthenticationAPIClient apiClient) {
        if (sInstance == null) {
            sInstance = new Auth0CredentialManager(context, apiClient);
        }
    }

    public static Auth0CredentialManager getInstance() {
        if (sInstance == null) {
            // Building Auth0Api calls init, which sets sInstance as a side effect.
            Auth0Api.getInstance(CalvinorApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * No device-authentication request is ever started, so no activity result belongs to it.
     */
    public boolean checkAuthenticationResult(int requestCode, int resultCode) {
        return false;
    }

    public boolean hasValidCredentials() {
        return mCredentialsManager.hasValidCredentials();
    }

    public void retrieveCredentials(BaseCallback<Credentials, CredentialsManagerException> callback) {
        // The SDK may renew an expired access token through the API client first; the credentials
        // or the exception arrive on callback.
        mCredentialsManager.getCredentials(callback);
    }

    public void saveCredentials(Credentials credentials) {
        mCredentialsManager.saveCredentials(credentials);
        // The in-memory copy is set after the stored one, so both end up holding the same
        // credentials.
        CalvinorApplication.getInstance().setAuth0Credentials(credentials);
    }

    public void clearCredentials() {
        mCredentialsManager.clearCredentials();
        CalvinorApplication.getInstance().setAuth0Credentials(null);
    }
}
