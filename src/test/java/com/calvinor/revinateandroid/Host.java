package com.calvinor.revinateandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.auth0.android.provider.AuthenticationActivity;
import com.auth0.android.provider.RedirectActivity;
import com.android.volley.RequestQueue;
import com.calvinor.revinateandroid.net.Auth0Api;
import com.calvinor.revinateandroid.net.Auth0CredentialManager;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.ui.Auth0LoginActivity;
import com.calvinor.revinateandroid.ui.BaseReviewFragment;
import com.calvinor.revinateandroid.ui.HomeActivity;
import com.calvinor.revinateandroid.ui.HomeMenuTest;
import com.calvinor.revinateandroid.ui.LeftMenuFragment;
import com.calvinor.revinateandroid.ui.SplashActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of Android and of the user around the app in Robolectric: starts the stand-in server, launches
 * activities from the intents the app sends, lets the main looper run while the network answers, and reads the
 * screen (the visible texts, a PNG).
 */
public final class Host {
    public static final int PORT = 8089;

    private Host() {
    }

    public static ApiServer server() {
        return ApiServer.start(PORT);
    }

    /** Runs the main looper until the condition holds (network calls run on real threads meanwhile). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        ShadowLooper.idleMainLooper();
    }

    private static final java.util.Map<Activity, ActivityController<?>> LAUNCHED = new java.util.WeakHashMap<>();

    private static android.app.Application sInstalled;

    /** Each test is a fresh install in a new process: the app's singletons let go of what an earlier test left there. */
    private static void freshInstall() throws ReflectiveOperationException {
        sInstalled = RuntimeEnvironment.getApplication();
        for (Class<?> type : new Class<?>[] {Auth0Api.class, Auth0CredentialManager.class}) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field queue = CalvinorApi.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        RequestQueue old = (RequestQueue) queue.get(null);
        if (old != CalvinorApplication.getRequestQueue()) {
            old.cancelAll(request -> true);
            old.stop();
            queue.set(null, CalvinorApplication.getRequestQueue());
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        if (sInstalled != RuntimeEnvironment.getApplication()) {
            try {
                freshInstall();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        T activity;
        // On a phone a screen shows before a remote server answers; here the launch lets answers in between its steps,
        // so the stand-in (its lock) waits until the screen has drawn its first frames.
        synchronized (server()) {
            activity = controller.setup().get();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        LAUNCHED.put(activity, controller);
        return activity;
    }

    /** The user leaves a launched activity (another app comes to the front) and later comes back to it. */
    public static void leaveAndReturn(Activity activity) {
        LAUNCHED.get(activity).pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the activity to start another one, and launches that one as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = next(from);
        if (next.getComponent() == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " but got " + next);
        }
        return launch(expected, next);
    }

    /** A browser is installed, as on a phone; the sign-in SDK finds no Custom Tabs service in it. */
    public static void installBrowser() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    /** From the launcher to Home: splash, the sign-in screen, the hosted login page as the browser, back to the app. */
    public static HomeActivity signIn(String email, String password) throws Exception {
        installBrowser();
        SplashActivity splash = launch(SplashActivity.class, null);
        Auth0LoginActivity login = follow(splash, Auth0LoginActivity.class);
        return hostedLogin(login, email, password);
    }

    /** The user types e-mail and password on the hosted login page that the sign-in screen opened. */
    public static HomeActivity hostedLogin(Auth0LoginActivity login, String email, String password) throws Exception {
        final Intent auth = next(login);
        ActivityController<AuthenticationActivity> authController = Robolectric.buildActivity(AuthenticationActivity.class, auth).setup();
        Intent browser = next(authController.get());
        String location = browse(browser.getData().toString(), email, password);
        RedirectActivity redirect = launch(RedirectActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
        Intent back = shadowOf(redirect).getNextStartedActivity();
        authController.pause().newIntent(back).resume();
        return follow(login, HomeActivity.class);
    }

    /** The browser's part: fill in and send the login form of the page (hosted or single sign-on), and return where it redirects. */
    public static String browse(String authorizeUrl, String email, String password) throws Exception {
        String page = new String(read(new URL(authorizeUrl).openStream()), "UTF-8");
        StringBuilder form = new StringBuilder("email=" + URLEncoder.encode(email, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8"));
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(
                    hidden.group(2).replace("&amp;", "&").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">"), "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(authorizeUrl), page.replaceAll("(?s).*<form method=\"post\" action=\"([^\"]*)\".*", "$1")).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        if (post.getResponseCode() != 302) {
            throw new AssertionError("the hosted login refused " + email + ": " + post.getResponseCode());
        }
        return post.getHeaderField("Location");
    }

    /** Opens the left menu and taps the entry whose row shows the label, once the menu holds it. */
    public static void menu(final HomeActivity home, final String label) {
        final ExpandableListView[] menu = new ExpandableListView[1];
        final int[] at = new int[2];
        waitFor("the menu entry " + label, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!reviewsShown(home)) {
                    return false;
                }
                menu[0] = (ExpandableListView) home.findViewById(R.id.left_menu);
                ExpandableListAdapter adapter = menu[0] == null ? null : menu[0].getExpandableListAdapter();
                for (at[0] = 0; adapter != null && at[0] < adapter.getGroupCount(); at[0]++) {
                    for (at[1] = 0; at[1] < adapter.getChildrenCount(at[0]); at[1]++) {
                        List<String> texts = new ArrayList<>();
                        collect(adapter.getChildView(at[0], at[1], false, null, menu[0]), texts);
                        if (texts.contains(label)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        if (!menu[0].isEnabled()) {
            // A first sign-in with several accounts: the menu takes taps once the user has chosen one, as its coach mark asks.
            String active = ((TextView) home.findViewById(R.id.header_title)).getText().toString();
            final Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.fragment_menu_container);
            HomeMenuTest.switcher(home);
            HomeMenuTest.tap(home, "OK");
            HomeMenuTest.tapRow(home, active);
            waitFor("the menu of the chosen account", () -> {
                Fragment now = home.getSupportFragmentManager().findFragmentById(R.id.fragment_menu_container);
                return now != before && now instanceof LeftMenuFragment && now.isResumed();
            });
            menu(home, label);
            return;
        }
        menu[0].expandGroup(at[0]);
        long position = ExpandableListView.getPackedPositionForChild(at[0], at[1]);
        menu[0].performItemClick(null, menu[0].getFlatListPosition(position), menu[0].getExpandableListAdapter().getChildId(at[0], at[1]));
    }

    /**
     * False while Home's review list waits for its first page: the user sees that page before opening the menu, and
     * its coach mark closes a menu that is open.
     */
    public static boolean reviewsShown(HomeActivity home) {
        Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper);
        if (!(content instanceof BaseReviewFragment)) {
            return true;
        }
        View list = content.getView() == null ? null : content.getView().findViewById(R.id.list);
        return list != null && ((PullToRefreshListView) list).getRefreshableView().getAdapter() != null;
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The next intent the activity sends to start another, once it has sent one. */
    public static Intent next(final Activity from) {
        final Intent[] next = new Intent[1];
        waitFor("an intent from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen (activity, title, visible texts) and writes it as target/screens/NAME.png. */
    public static void show(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle()
                + "\"\n   " + visibleTexts(activity));
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
