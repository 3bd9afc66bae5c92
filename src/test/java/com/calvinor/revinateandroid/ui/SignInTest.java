/*
 * Drives the app's sign-in flows under Robolectric: the splash screen leading to hosted sign-in, a
 * stored session reused at the next launch, logout from the menu, the legacy screen with its
 * e-mail-then-password and single sign-on paths, and the dialog shown when a session is no longer
 * accepted. Each test works through Host helpers to launch activities, follow the activity one
 * starts next and wait on conditions. Outcomes are checked through the app's shared preferences
 * and the credential manager singleton. The private helpers open a deep link only after asserting
 * that Android resolves it to LoginActivity, type into a field and submit, and wait for transient
 * messages and dialogs.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.auth0.android.provider.AuthenticationActivity;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.Host;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.net.Auth0CredentialManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3 and 28: launch, hosted sign-in, the legacy sign-in screen, logout and an expired session. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void server() {
        // Called once for the whole class rather than before each test; the expiry test resets the
        // server itself partway through.
        Host.server();
    }

    @Test
    public void launchShowsVersionThenHostedSignIn() {
        // Installed before the splash launches, because the assertions below expect the login
        // screen to hand off to AuthenticationActivity.
        Host.installBrowser();
        SplashActivity splash = Host.launch(SplashActivity.class, null);
        // The splash must show the version among its visible texts before it hands over.
        assertTrue(Host.visibleTexts(splash).contains("1.4.7"));
        Auth0LoginActivity login = Host.follow(splash, Auth0LoginActivity.class);
        // With no session stored, the login activity starts hosted authentication at once and
        // keeps its own sign-in button invisible.
        assertEquals(AuthenticationActivity.class.getName(), Host.next(login).getComponent().getClassName());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.buttonAuthLogin).getVisibility());
    }

    @Test
    public void hostedSignInThenStoredCredentialsAtNextLaunch() throws Exception {
        // Signing in and finishing the home screen leaves credentials stored, so the relaunch
        // below must go from the login activity straight to HomeActivity without asking again.
        Host.signIn("demo@calvinor.test", "demo1234").finish();
        assertEquals("demo@calvinor.test", prefs().getCurrentUser().getEmail());
        Auth0LoginActivity login = Host.follow(Host.launch(SplashActivity.class, null), Auth0LoginActivity.class);
        Host.follow(login, HomeActivity.class);
        // The same user is still current after the relaunch, so the stored session was reused
        // rather than replaced.
        assertEquals("demo@calvinor.test", prefs().getCurrentUser().getEmail());
    }

    @Test
    public void logoutFromMenuShowsSignInButton() throws Exception {
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        Host.menu(home, home.getString(R.string.left_navigation_logout));
        // Confirms the logout dialog, found by its exact message, then expects the home screen to
        // finish and the login activity to follow.
        dialog(home.getString(R.string.dialog_logout_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Auth0LoginActivity login = Host.follow(home, Auth0LoginActivity.class);
        assertTrue(home.isFinishing());
        // The sleep plus a main-looper idle gives delayed work time to run; unlike at first
        // launch, the login must then have started nothing, because after logout it waits for the
        // user.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(prefs().getCurrentUser());
        // Logout must clear both the current user in preferences and the credential manager's
        // credentials.
        assertFalse(Auth0CredentialManager.getInstance().hasValidCredentials());
        View button = login.findViewById(R.id.buttonAuthLogin);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Tapping the now visible button starts the hosted flow again, and a different user
        // signing in becomes the current user.
        button.performClick();
        Host.hostedLogin(login, "maria.lopez@calvinor.test", "maria1234");
        assertEquals("maria.lopez@calvinor.test", prefs().getCurrentUser().getEmail());
    }

    @Test
    public void legacySignInWithPasswordAndSsoThenSessionExpires() throws Exception {
        Host.installBrowser();
        // open() first checks that LoginActivity handles this link, then launches it with the same
        // intent.
        LoginActivity login = open("calvinor://ssologin/");
        // The e-mail is typed with spaces around it; passwordStep then asserts that the e-mail
        // shown is the trimmed one.
        enter(login, R.id.editTextUserName, " demo@calvinor.test ");
        passwordStep(login, "demo@calvinor.test");
        enter(login, R.id.editTextPassword, "demo1234");
        Host.follow(login, HomeActivity.class).finish();
        // A password sign-in must leave the SSO flag off.
        assertFalse(prefs().isSSO());

        LoginActivity sso = open("calvinor://ssologin/");
        // For this address the login screen starts the SSO page instead of showing the password
        // step, and the e-mail in its query is trimmed as well.
        enter(sso, R.id.editTextUserName, "sso@calvinor.test ");
        String page = Host.next(sso).getData().toString();
        assertEquals("http://localhost:8089/api/sso/login?email=sso@calvinor.test", page);
        // Host.browse takes the page and the identity provider's credentials and returns a link
        // that open() hands back to LoginActivity, which must then reach HomeActivity with the SSO
        // flag set.
        HomeActivity home = Host.follow(open(Host.browse(page, "sso@calvinor.test", "sso-idp-1234")), HomeActivity.class);
        assertEquals("sso@calvinor.test", prefs().getCurrentUser().getEmail());
        assertTrue(prefs().isSSO());

        // The first menu switch succeeds; after the reset below, the second switch makes a request
        // the server no longer accepts, which raises the authorization-failed dialog.
        Host.menu(home, "Negative Reviews");
        Host.server().reset(); // the server forgets the single sign-on session
        Host.menu(home, "Positive Reviews");
        dialog(home.getString(R.string.autorization_failed_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming that dialog clears the current user and sends the user to sign-in, which
        // starts hosted authentication again.
        Auth0LoginActivity signIn = Host.follow(home, Auth0LoginActivity.class);
        assertNull(prefs().getCurrentUser());
        assertEquals(AuthenticationActivity.class.getName(), Host.next(signIn).getComponent().getClassName());
    }

    @Test
    public void legacyMessages() throws Exception {
        LoginActivity login = open("calvinor://ssologin/");
        // Opening the link without parameters shows the parameter error first; each message() call
        // waits for its message to disappear before the next step.
        message(login, R.string.sso_received_param_error);
        enter(login, R.id.editTextUserName, "nobody@calvinor.test");
        // An address the server does not know gets the not-found message instead of the password
        // step.
        message(login, R.string.login_failed_email_not_found);
        enter(login, R.id.editTextUserName, "demo@calvinor.test ");
        passwordStep(login, "demo@calvinor.test");
        enter(login, R.id.editTextPassword, "wrong");
        message(login, R.string.login_failed_message);
        // Forgot password asks for confirmation first, then reports that the reset e-mail was
        // sent.
        login.findViewById(R.id.text_view_forgot_password).performClick();
        dialog(login.getString(R.string.reset_password_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        message(login, R.string.reset_password_email);
        // A link that carries an error parameter shows the generic unexpected-error message.
        message(open("calvinor://ssologin/?error=unknown_sso_user"), R.string.unexpected_error_message);
    }

    private static CalvinorAppPreferences prefs() {
        return CalvinorApplication.getPreferences();
    }

    /** Android opens the link with the activity whose VIEW filter takes it. */
    private static LoginActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving through the package manager with flags 0 checks the manifest's VIEW filter
        // before the activity is launched.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        return Host.launch(LoginActivity.class, view);
    }

    /** The user types into the field and taps Log in. */
    private static void enter(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        // Both steps, e-mail and password, submit through the same buttonLogin.
        activity.findViewById(R.id.buttonLogin).performClick();
    }

    /** The e-mail is known: the password field shows under it. */
    private static void passwordStep(final Activity activity, String email) {
        // Host.waitFor polls until the password field shows, since the e-mail is checked with the
        // server before the field appears.
        Host.waitFor("the password step", () -> activity.findViewById(R.id.editTextPassword).getVisibility() == View.VISIBLE);
        assertEquals(email, ((TextView) activity.findViewById(R.id.text_view_email)).getText().toString());
    }

    /** Waits for the message, then for it to go, as the next one shows only then. */
    private static void message(final Activity activity, int text) {
        final String message = activity.getString(text);
        Host.waitFor(message, () -> Host.visibleTexts(activity).contains(message));
        Host.waitFor("the message to go", () -> !Host.visibleTexts(activity).contains(message));
    }

    private static AlertDialog dialog(final String message) {
        // Matches the latest dialog by its showing state and exact message, so a dialog left from
        // an earlier step cannot pass for the expected one; callers then click its buttons.
        Host.waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
