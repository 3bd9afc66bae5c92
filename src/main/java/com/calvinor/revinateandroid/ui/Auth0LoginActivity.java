/*
 * Runs the login screen's Auth0 flows and passes their result on to the Calvinor user-info
 * request. onCreate either waits for the login button, when the screen was opened by logout, or
 * starts silent restoration in setupAuth0. Restored credentials and freshly obtained ones both
 * lead to getProfile, whose e-mail goes to CalvinorApi.getUserInfo. Failures route through
 * reLogin: missing or unreadable stored credentials start the interactive login, while a failed
 * profile lookup or credential save shows a re-login message. reLogin posts its work with
 * runOnUiThread, so Auth0 callbacks can call it from any thread.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.storage.CredentialsManagerException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserProfile;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.net.Auth0Api;
import com.calvinor.revinateandroid.net.Auth0CredentialManager;
import com.calvinor.revinateandroid.net.CalvinorApi;

/**
 * Login screen. Stored valid credentials lead to a profile lookup, then a Calvinor user-info
 * request by e-mail. Without stored credentials, or when they cannot be read, the interactive
 * Auth0 login starts.
 */
public class Auth0LoginActivity extends AbsLoginActivity {

    /**
     * Intent extra; when true the screen shows the login button instead of starting Auth0 on its
     * own.
     */
    public static final String IS_LOGGED_OUT_KEY = "is_logged_out";
    private View mLoginBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginBtn = findViewById(R.id.buttonAuthLogin);
        // Hidden by default; only a logout launch or a failed interactive login makes it visible.
        mLoginBtn.setVisibility(View.INVISIBLE);
        if (isOpenedByLogout()) {
            mLoginBtn.setVisibility(View.VISIBLE);
        } else {
            setupAuth0();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Lets the credential manager consume the result first; a true return means it was handled
        // and the superclass is skipped.
        if (Auth0CredentialManager.getInstance().checkAuthenticationResult(requestCode, resultCode)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    private void setupAuth0() {
        if (mProgressBarAction != null) {
            mProgressBarAction.show();
        }
        // The return value is unused; the call comes before any credential-manager use in this
        // method.
        Auth0Api.getInstance(this);
        // Without valid stored credentials the interactive login starts at once.
        if (Auth0CredentialManager.getInstance().hasValidCredentials()) {

            Auth0CredentialManager.getInstance().retrieveCredentials(new BaseCallback<Credentials, CredentialsManagerException>() {

                @Override
                public void onSuccess(Credentials credentials) {
                    CalvinorApplication.getInstance().setAuth0Credentials(credentials);
                    onCredentialsAvailable(credentials);
                }

                @Override
                public void onFailure(CredentialsManagerException exception) {
                    // A read failure is treated like having no credentials, which leads to the
                    // interactive login rather than a message.
                    onCredentialsAvailable(null);
                }

            });

        } else {
            reLogin(false);
        }

    }

    private void onCredentialsAvailable(Credentials credentials) {
        if (credentials == null) {
            reLogin(false);
        } else {
            // Only the access token is used to look up the profile.
            getProfile(credentials.getAccessToken());
        }
    }

    private void getProfile(String accessToken) {
        if (mProgressBarAction != null) {
            mProgressBarAction.show();
        }
        Auth0Api.getInstance(this).getProfile(accessToken, new BaseCallback<UserProfile, AuthenticationException>() {

            @Override
            public void onSuccess(UserProfile profile) {
                onAuth0UserInfo(profile);
            }

            @Override
            public void onFailure(AuthenticationException error) {
                onAuth0UserInfo(null);
            }
        });
    }

    private void onAuth0UserInfo(UserProfile profile) {

        if (profile != null) {
            onAuth0UserInfoAvailable(profile.getEmail());
        } else {
            // A failed profile lookup shows the re-login message through reLogin(true) rather than
            // reopening the Auth0 screen automatically.
            reLogin(true);
        }

    }

    private void onAuth0UserInfoAvailable(String userEmail) {
        if (mProgressBarAction != null) {
            mProgressBarAction.show();
        }
        // mLoginListener, inherited from the base class, handles the Calvinor response.
        CalvinorApi.getUserInfo(userEmail, mLoginListener);
    }

    @Override
    protected void doLogin() {
       if (mProgressBarAction != null) {
            mProgressBarAction.show();
        }
        // Starts the interactive Auth0 login; each outcome arrives in one of the three callbacks
        // below.
        Auth0Api.getInstance(this).doAuthLogin(this, new AuthCallback() {
            @Override
            public void onFailure(final Dialog dialog) {
                // Shows the button again so the user can retry, then shows the dialog that Auth0
                // supplied.
                if (mLoginBtn != null) {
                    mLoginBtn.setVisibility(View.VISIBLE);
                }
                if (mProgressBarAction != null) {
                    mProgressBarAction.hide();
                }
                Auth0LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
            }

            @Override
            public void onFailure(final AuthenticationException exception) {
                Auth0LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mProgressBarAction != null) {
                            mProgressBarAction.hide();
                        }
                        if (mLoginBtn != null) {
                            mLoginBtn.setVisibility(View.VISIBLE);
                        }
                        // Stored credentials are dropped on failure, so the next start does not
                        // try to reuse them.
                        Auth0CredentialManager.getInstance().clearCredentials();

                        if (exception == null) {
                            showErrorNotification(getString(R.string.login_failed_title), getString(R.string.unexpected_error_message), true );
                        } else if (!"a0.authentication_canceled".equals(exception.getCode())) {
                            showErrorNotification(getString(R.string.login_failed_title), exception.getDescription() +
                                    getString(R.string.verify_calvinor_account), true);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(final Credentials credentials) {
                Auth0LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoginBtn != null) {
                            mLoginBtn.setVisibility(View.INVISIBLE);
                        }

                        try {
                            try {
                                // A CredentialsManagerException on the first save triggers one
                                // retry; if the retry throws as well, the outer catch handles it.
                                Auth0CredentialManager.getInstance().saveCredentials(credentials);
                            } catch (CredentialsManagerException e) {
                                Auth0CredentialManager.getInstance().saveCredentials(credentials);
                            }

                            getProfile(credentials.getAccessToken());
                        } catch (Exception e) {
                            Auth0CredentialManager.getInstance().clearCredentials();
                            reLogin(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Safe to call from background callbacks, since the work is posted to the UI thread. true
     * shows the no-session message; false starts doLogin.
     */
    protected void reLogin(final boolean isCredentialsAvailable) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCredentialsAvailable) {
                    showReLoginRequiredMessage(getString(R.string.no_session_message));
                } else {
                    doLogin();
                }
            }
        });

    }

    private boolean isOpenedByLogout() {
        // False when the activity has no intent or the extra is absent.
        return (getIntent() != null) && (getIntent().getBooleanExtra(IS_LOGGED_OUT_KEY, false));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
