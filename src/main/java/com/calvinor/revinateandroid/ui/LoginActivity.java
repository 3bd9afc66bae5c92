package com.calvinor.revinateandroid.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.coredroid.lite.CoreApplication;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.bo.User;
import com.calvinor.revinateandroid.bo.UserValidation;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.ProgressBarAction;
import com.calvinor.revinateandroid.util.StringUtil;
import com.calvinor.revinateandroid.util.UIUtil;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Activity: This activity will show the Login dialog.
 * After login successfully will send an Intent to the { @link HomeActivity }.
 * Also provide support for SSO and password recovery.
 * All the services needed will be executed in here: authentication, SSO session and forgot password service.
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Progress bar shared by the login and forgot-password listeners. The SSO listener has no
     * action of its own, so it hides this bar itself on error.
     */
    private ProgressBarAction mProgressBarAction;
    private TextView mText;
    private EditText mEditTextUserName;
    private EditText mEditTextPassword;
    private TextView mTextViewEmail;
    private AbsLoginActivity.LoginListener mLoginListener;
    /**
     * Together with mIsSSO this picks the login step: false shows only the email field; true with
     * mIsSSO false is the password step; true with mIsSSO true opens the browser for SSO.
     */
    private boolean mHasValidatedUserName;
    /**
     * Set only when the email is validated (a 302 or isSsoUser). Changing user clears
     * mHasValidatedUserName but leaves this flag until the next validation.
     */
    private boolean mIsSSO;
    private TextView mTextViewForgotPassword;
    private ForgotPasswordListener mForgotPasswordListener;
    private TextView mTextChangeUser;

    /**
     * Sent as "key" in the body of the mobile session request.
     */
    private static final String UA_SSO_KEY = "YOUR_SSO_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mText = (TextView)findViewById(R.id.text);
        mEditTextUserName = (EditText)findViewById(R.id.editTextUserName);
        mEditTextPassword = (EditText)findViewById(R.id.editTextPassword);
        mTextViewForgotPassword = (TextView)findViewById(R.id.text_view_forgot_password);
        mTextViewEmail = (TextView)findViewById(R.id.text_view_email);
        mTextChangeUser = (TextView)findViewById(R.id.text_view_change_user);

        // Set listeners
        mTextViewForgotPassword.setOnClickListener(this);
        mTextChangeUser.setOnClickListener(this);
        findViewById(R.id.buttonLogin).setOnClickListener(this);

        // Initialization
        mProgressBarAction = new ProgressBarAction(this);
        mLoginListener = new AbsLoginActivity.LoginListener(this, mProgressBarAction);
        mHasValidatedUserName = false;
        ((TextView) findViewById(R.id.text_view_version)).setText(
                getString(R.string.copy_right, Calendar.getInstance().get(Calendar.YEAR), CalvinorApplication.getVersionName()));
        // Check if there is any launcher intent
        Intent intent = getIntent();
        Uri intentData = intent.getData();

        // Disable notifications as we want to show them after login
        UAirship.shared().getPushManager().setUserNotificationsEnabled(false);

        // check for SSO auth token launcher
        if(intentData != null && intent.getAction().equals(Intent.ACTION_VIEW)){

            String scheme = intentData.getScheme();
            // Any scheme ending with this suffix is accepted. The callback must carry both token
            // and email, or an error.
            if (scheme != null && scheme.endsWith("calvinor")) {
                String token = intentData.getQueryParameter("token");
                String email = intentData.getQueryParameter("email");
                String error = intentData.getQueryParameter("error");

                // The session request needs both token and email. The error parameter is checked
                // only when one of them is missing.
                if (email != null && token != null) {
                    ssoLogin(email, token);
                } else if(error != null) {
                    mHasValidatedUserName = false;
                    manageSSOError(error);
                } else {
                    // There aren't paramaters to do the login, so show error to the user
                    showErrorNotification(getString(R.string.login_error_title), getString(R.string.sso_received_param_error));
                    LogIt.e(LoginActivity.class, "There are not paramaters: token, email and error. SSO not executed");
                }
            } else {
                LogIt.w(LoginActivity.class, "Scheme received is not calvinor");
            }
        }
    }

    /**
     * Using the email address and the given token, will send a service to obtain a legit password
     * for execute the login
     *
     * @param email address of the user we want to login
     * @param token the token received for the email address.
     */
    private void ssoLogin(String email, String token) {
        // Does nothing if either value is null.
        if (token != null && email != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("email", email);
                params.put("token", token);
                params.put("key", UA_SSO_KEY);
                params.put("deviceToken", CalvinorApplication.getAPID());

                // Marks the email as validated. This is reset to false if building the body fails
                // or the session request errors.
                mHasValidatedUserName = true;
            } catch (JSONException e) {
                mHasValidatedUserName = false;
                LogIt.e(LoginActivity.class, "error building sso json object");
                showGenericErrorMessage();
                return;
            }
            // Shows progress through the login listener's action, because the SSO listener below
            // is built without one. The chained login request then uses the same bar.
            mLoginListener.showAction();

            SSOUserListener listener = new SSOUserListener(null);
            // The follow-up login uses the email from the callback, not any value from the session
            // response.
            listener.mEmail = email;

            // On success the password in the response is used for an ordinary login. On failure
            // the SSO listener reports the error and goes back to the email step.
            CalvinorApi.putJsonRequest(EndPointBuilder.getMobileSession(), params, SSOUser.class,
                    listener, listener);

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonLogin:
                doLogin();
                break;
            case R.id.text_view_forgot_password:
                doForgotPassword();
                break;
            case R.id.text_view_change_user:
                // Back to the email step. refreshUI also clears the password field.
                mHasValidatedUserName = false;
                refreshUI();
                break;
        }
    }

    /**
     * Process the error extra if there is one
     *
     * @param error
     */
    private void manageSSOError(String error) {
        // Every non-empty error value gets the same generic message. An empty one shows nothing.
        if (!TextUtils.isEmpty(error)) {

            // Here we barely show a generic error to the user
            showGenericErrorMessage();
        }
    }


    private void doForgotPassword() {
        // Trimmed as in doLogin. On the password step the field is hidden but still holds the
        // email.
        String email = mEditTextUserName.getText().toString().trim();
        if (!StringUtil.isValidEmail(email)) {
            showErrorNotification(getString(R.string.invalid_email), getString(R.string.invalid_email_message));
        } else {
            DialogUtil.createAlertButtonDialog(this, R.string.reset_password, R.string.reset_password_message, R.string.dialog_ok_button, R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int id) {
                                                       // Created on first confirm and reused for every
                                                       // later reset request.
                                                       if (mForgotPasswordListener == null) {
                                                           mForgotPasswordListener = new ForgotPasswordListener(mProgressBarAction);
                                                       }
                                                       mForgotPasswordListener.showAction();
                                                       // The email goes in the endpoint URL. The body is an
                                                       // empty JSON object.
                                                       CalvinorApi.putJsonRequest(EndPointBuilder.getForgotPassword(email), new JSONObject(), StringWrapper.class, mForgotPasswordListener, mForgotPasswordListener);
                                                       DeviceUtil.closeSoftInput(mEditTextUserName.hasFocus() ? mEditTextPassword : mEditTextPassword, LoginActivity.this);
                                                   }
                                               }
            );
        }
    }

    /**
     * From here, the user will try to make the login in the application (always we need an
     * email and a password pair. Here we are verifying if the email is a valid one
     * following the pattern defined at { @link com.calvinor.revinateandroid.util.StringUtil }.
     * Also will send a service: { @link com.calvinor.revinateandroid.net.CalvinorApi#doLogin },
     * we will hit this service from 2 cases, one is when the user has input its password manually,
     * and the other cause is when an SSO attempt was done and the response of this request provides us
     * with the plain password so from the program the login will be executed
     */
    private void doLogin() {

        // The first press validates the email with the server and the second press logs in with
        // the password. On the SSO step a press does nothing, since refreshUI already opened the
        // browser.
        if (!mHasValidatedUserName) {
            String userName = mEditTextUserName.getText().toString().trim();
            if (!StringUtil.isValidEmail(userName)) {
                showErrorNotification(getString(R.string.login_error_title), getString(R.string.login_error_invalid_email));
            } else {
                UIUtil.hideKeyboard(mEditTextUserName);
                mProgressBarAction.show();
                // UserValidationListener handles the result. A success or a 302 moves to the next
                // step, and a 404 reports an unknown email.
                CalvinorApi.validateUserRequest(EndPointBuilder.getUserVerify(userName), new UserValidationListener(mProgressBarAction));
            }
        } else if (!mIsSSO) {
            // Read from the label filled by refreshUI, because the email field is hidden on this
            // step.
            String userName = mTextViewEmail.getText().toString();
            String password = mEditTextPassword.getText().toString();
            if (!StringUtil.isValidPassword(password)) {
                showErrorNotification(getString(R.string.login_error_title), getString(R.string.login_error_invalid_password));
            } else {
                UIUtil.hideKeyboard(mEditTextUserName.hasFocus() ? mEditTextUserName : mEditTextPassword);
                mLoginListener.showAction();
                // false marks a login with a typed password. The SSO path passes true for this
                // flag.
                CalvinorApi.doLogin(userName, password, false, mLoginListener);
            }
        }
    }

    /**
     * This function take care of switch the visibility of the UI elements and move the information
     * to the components in order to provide support for SSO and login<br><br>
     * <b>Login flow</b><br>
     * 1. User push the (@link R.id.buttonLogin) button<br>
     * 2. { @link #doLogin() } will validate the email format and go to the { @link com.calvinor.revinateandroid.net.CalvinorApi#validateUserRequest(String, ServiceAction) }
     * 3. By using the { @link UserValidationListener } we will handle the responses from the service.<br>
     * 4. The first step in here is validate and move from cases. One of this cases happen in case of the
     * presence of { @link UserValidationListener#onResponse(UserValidation) }
     *
     *
     * <h3>Login UI switcher</h3>
     * The first time the screen is shown will
     * display just the user name field, and a little text with the email address literal
     * when the user clicks the { @link R.id.buttonLogin} and the email is a valid one, the UI will
     * switch and show the 2 fields. The password {@link #mEditTextPassword} and the other field where
     * we will presenting the email set previously. The EditText user name {@link #mEditTextUserName} is hidden
     * and the little text now say a "password" string. In here the user can change the name address
     * telling the application that we want to use a different user
     *
     * <h3>Changing back to the initial state</h3>
     * In case that after insert a password the user want to introduce a different user we have
     * the {@link #mTextChangeUser} little text which helps us changing the UI back to the first state
     *
     * <h3>SSO login</h3>
     * In case that we previously validated the user, we need to know in which step we are, if we are
     * waiting for the password or for the email address.
     * We have the { @link mIsSSO} variable that helps us knowing on each state
     */
    private void refreshUI() {
        if (mHasValidatedUserName) {
            if (mIsSSO) {
                mText.setText(getString(R.string.email_address));
                mEditTextUserName.setVisibility(View.VISIBLE);
                mEditTextPassword.setVisibility(View.GONE);
                mTextViewEmail.setVisibility(View.GONE);
                mTextChangeUser.setVisibility(View.GONE);
                // Encode plus signs for the url
                String encodedEmail = mEditTextUserName.getText().toString().trim().replaceAll("\\+", "%2B");
                // The SSO result is expected back as a VIEW intent, which onCreate handles.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EndPointBuilder.getSSOLoginUrl(encodedEmail))));
            } else {
                mEditTextUserName.setVisibility(View.GONE);
                mText.setText(getString(R.string.password));
                mEditTextPassword.setVisibility(View.VISIBLE);
                mTextViewEmail.setVisibility(View.VISIBLE);
                // Copies the email, trimmed as doLogin validated it, into the label that doLogin
                // reads on the password step.
                mTextViewEmail.setText(mEditTextUserName.getText().toString().trim());
                mTextChangeUser.setVisibility(View.VISIBLE);
                mEditTextPassword.requestFocus();
            }
        } else {
            mTextViewEmail.setVisibility(View.GONE);
            mText.setText(getString(R.string.email_address));
            mEditTextUserName.setVisibility(View.VISIBLE);
            mEditTextPassword.setVisibility(View.GONE);
            // Clears the password so it does not carry over when the user changes.
            mEditTextPassword.setText("");
            mTextChangeUser.setVisibility(View.GONE);
        }
    }

    /////// Show message methods //////
    private void showNoConnectionMessage() {
        DialogUtil.createAlertDialog(this, R.string.error_title, R.string.no_connection_message);
    }

    private void showGenericErrorMessage() {
        showErrorNotification(getString(R.string.login_failed_title), getString(R.string.unexpected_error_message));
    }

    /**
     * verify wich kind of network error take place
     *
     * @param error the network error
     */
    private void checkConnectionError(VolleyError error) {
        // UnknownHostException and ConnectException are both IOExceptions, so any IOException
        // cause shows the dialog. Other causes, including null, show nothing here, and callers
        // still show their own messages afterwards.
        if (error.getCause() instanceof UnknownHostException || error.getCause() instanceof ConnectException || error.getCause() instanceof IOException) {
            showNoConnectionMessage();
        }
    }

    /**
     * This class is designed to manage the result of the request
     * { @link com.calvinor.revinateandroid.net.CalvinorApi#validateUserRequest(String, ServiceAction) }
     * <p>
     * A <b>404</b> identifies the user is not existing.
     * <p>
     * A <b>302</b> identify that an SSO log in must be done via web page in order to complete the
     * login. In this case the UI will be changed to be represented having in mind this aspect.
     */
    private class UserValidationListener extends BaseNetworkListener<UserValidation> {
        public UserValidationListener(ServiceAction action) {
            super(action);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            checkConnectionError(error);

            // With no HTTP response, only checkConnectionError reports anything.
            if (error.networkResponse != null) {

                switch (error.networkResponse.statusCode) {
                    // The user validated have an SSO login associated
                    case 302:
                        mHasValidatedUserName = true;
                        mIsSSO = true;
                        refreshUI();
                        break;
                    case 404:
                        showErrorNotification(getString(R.string.login_failed_title), getString(R.string.login_failed_email_not_found));
                        break;
                    default:
                        showGenericErrorMessage();
                        break;
                }
            }
        }

        @Override
        public void onResponse(UserValidation userValidation) {
            super.onResponse(userValidation);
            mHasValidatedUserName = true;
            // Either value moves refreshUI forward: to the password step or to the browser
            // hand-off.
            mIsSSO = userValidation.isSsoUser();
            refreshUI();
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }

        @Override
        public void displayAuthorizationFailDialog() {
        }
    }

    /**
     * This class will take care of handling the responses from the { @link CalvinorApi#putJsonRequest(String, JSONObject, Class, Listener, ErrorListener)
     * using our object { @link SSOUser }
     * <br><br>
     * Will handle the responses as followings
     * <b>Success</b> will extract the generated password in order to piggyback the execution of the
     * login { @link CalvinorApi#doLogin }
     * <b>Error</b> notify the user that something happen and the login will not continue
     */
    private class SSOUserListener extends BaseNetworkListener<SSOUser> {

        private String mEmail;

        public SSOUserListener(ServiceAction action) {
            super(action);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            checkConnectionError(error);
            // Hidden here because this listener was built without a ServiceAction.
            mProgressBarAction.hide();
            // Resets the flag but does not refresh the UI.
            mHasValidatedUserName = false;

            if (error.networkResponse != null) {
                switch (error.networkResponse.statusCode) {
                    case 404:
                        showErrorNotification(getString(R.string.login_failed_title), getString(R.string.login_failed_email_not_found));
                        break;
                    default:
                        showGenericErrorMessage();
                        break;
                }
            }
        }

        @Override
        public void onResponse(SSOUser response) {
            super.onResponse(response);
            // true marks this as an SSO login. Its success and failure go through LoginListener
            // like a typed-password login.
            CalvinorApi.doLogin(mEmail, response.mPassword, true, mLoginListener);
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }

        @Override
        public void displayAuthorizationFailDialog() {
        }
    }

    /**
     * The { @link ServiceAction } implementation for handling the { @link CalvinorApi#putJsonRequest(String, JSONObject, Class, Listener, ErrorListener)
     * in the case of the forgot password request
     * <br>
     * <br>
     * <b>Success</b> will show a notification with a generic message saying an email have been sent and the user must check his inbox
     * <b>Fail HTTPCodeError</b> if an 404 is returned, show a Dialog with a specific error message.
     * <b>Fail without response</b> show a Dialog with a no network message
     */
    private class ForgotPasswordListener extends BaseNetworkListener<StringWrapper> {
        public ForgotPasswordListener(ServiceAction action) {
            super(action);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // Among HTTP errors only a 404 shows a message; other status codes show nothing here.
            if (error.networkResponse != null) {
                if (error.networkResponse.statusCode == 404) {
                    DialogUtil.createAlertDialog(LoginActivity.this, R.string.app_name, R.string.forgot_password_mail_not_found);
                }
            } else {
                // An error with no response at all is treated as no network.
                DialogUtil.createAlertDialog(LoginActivity.this, R.string.app_name, R.string.no_network_toast_message);
            }
        }

        @Override
        public void onResponse(StringWrapper response) {
            super.onResponse(response);
            showNotification(getString(R.string.reset_password_email_title), getString(R.string.reset_password_email), R.drawable.icon_error_signup);
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }

        @Override
        public void displayAuthorizationFailDialog() {
        }
    }

    /**
     * Body of the mobile session response. Only the password is read.
     */
    private static class SSOUser {
        @JsonProperty("password")
        private String mPassword;

        @JsonProperty("expires")
        private Date mExpires;

        @JsonProperty("user")
        private String mUser;
    }

    /**
     * Body of the forgot-password response. The message is not read here.
     */
    public static class StringWrapper {
        @JsonProperty("message")
        private String mMessage;
    }
}
