/*
 * Robolectric tests for the menu's static web pages, the About screen, offline handling and forced
 * update, each starting from a reset server and a signed-in HomeActivity. They reuse
 * HomeMenuTest's helpers to open the menu, tap rows and read visible texts, and inspect the
 * WebView, dialogs and started intents through Robolectric shadows. read fetches a loaded page's
 * URL over HTTP so its HTML can be checked.
 */
package com.calvinor.revinateandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.calvinor.revinateandroid.Host;
import com.calvinor.revinateandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import static com.calvinor.revinateandroid.ui.HomeMenuTest.openMenu;
import static com.calvinor.revinateandroid.ui.HomeMenuTest.tap;
import static com.calvinor.revinateandroid.ui.HomeMenuTest.tapRow;
import static com.calvinor.revinateandroid.ui.HomeMenuTest.texts;
import static com.calvinor.revinateandroid.ui.HomeMenuTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26, 27 and 29: the static pages, About, the offline banner with the airplane-mode dialog, force update. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    @Before
    public void server() {
        Host.server().reset();
    }

    /** Job 26: Help, Terms, Privacy and Feedback load the stand-in's static URLs; Help's mail link goes to the device's mail. */
    @Test
    public void staticPagesLoadTheirUrlsAndHelpMailsThroughTheDevice() throws Exception {
        HomeActivity home = Host.signIn("tom.baker@calvinor.test", "tom1234");
        // Each row holds the menu entry, the expected screen title, the page's path and its
        // heading as written in the HTML, hence "&amp;".
        String[][] pages = {{"Help", "FAQ", "faq", "Help &amp; FAQ"}, {"Terms of Service", "Terms of Service", "terms", "Terms of Use"},
            {"Privacy Policy", "Privacy Policy", "privacy", "Privacy Policy"}, {"Feedback", "Feedback", "feedback", "Feedback"}};
        for (String[] page : pages) {
            // tapRow requires the menu to be showing, so it is opened before each page.
            openMenu(home);
            tapRow(home, page[0]);
            final WebView web = home.findViewById(R.id.web_view);
            Host.waitFor(page[0], () -> shadowOf(web).getLastLoadedUrl() != null);
            assertEquals(page[1], home.getTitle());
            assertEquals("http://localhost:8089/api/pages/" + page[2], shadowOf(web).getLastLoadedUrl());
            // The shadow WebView does not load pages, so the HTML is fetched from the same URL.
            String html = read(shadowOf(web).getLastLoadedUrl());
            assertTrue(html, html.contains("<h1>" + page[3] + "</h1>"));
            if (page[2].equals("faq")) {
                Matcher link = Pattern.compile("href=\"(mailto:[^\"]*)\"").matcher(html);
                assertTrue(link.find());
                // Passing the page's mailto link to the WebViewClient must return true, meaning
                // the client handles the link itself, here by starting a mail intent.
                assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
                Intent mail = Host.next(home);
                assertEquals(Intent.ACTION_SENDTO, mail.getAction());
                assertEquals("mailto:support@calvinor.test", mail.getData().toString());
            }
        }
    }

    /** Job 27: About shows the app's name and version. */
    @Test
    public void aboutShowsTheAppAndItsVersion() throws Exception {
        HomeActivity home = Host.signIn("tom.baker@calvinor.test", "tom1234");
        openMenu(home);
        tapRow(home, "About");
        AboutActivity about = Host.follow(home, AboutActivity.class);
        Host.show(about, "about");
        List<String> texts = Host.visibleTexts(about);
        // Positions follow the depth-first order of visible texts: the title, then the app's name,
        // then the version line.
        assertEquals("About", texts.get(0));
        assertEquals("Calvinor", texts.get(1));
        assertTrue(texts.get(2), texts.get(2).endsWith("Calvinor. Version 1.4.7"));
        // The toolbar's home button closes About.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    /** Job 29: losing the connection shows the airplane-mode dialog and the offline banner, which goes once back online. */
    @Test
    public void offlineShowsBannerAndAirplaneDialogUntilBackOnline() throws Exception {
        HomeActivity home = Host.signIn("tom.baker@calvinor.test", "tom1234");
        waitForText(home, "Great first night");
        // Two pages are opened first, so fragments have come and gone before the connection
        // changes.
        for (String page : new String[] {"Help", "Terms of Service"}) {
            openMenu(home);
            tapRow(home, page);
        }
        // The fragments told of connection changes are those on screen, each once.
        Field field = BaseFragmentActivity.class.getDeclaredField("mFragmentNetworkStateList");
        field.setAccessible(true);
        List<?> told = (List<?>) field.get(home);
        for (Object fragment : told) {
            assertTrue(told.toString(), ((Fragment) fragment).isAdded());
        }
        // A set the same size as the list means no fragment appears twice.
        assertEquals(told.toString(), told.size(), new HashSet<>(told).size());
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the broadcast notifies the registered
        // receivers.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForText(home, home.getString(R.string.no_connection_message));
        assertEquals(View.VISIBLE, home.findViewById(R.id.network_error_wrapper).getVisibility());
        View airplane = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("Error", home.getString(R.string.turn_off_airplane_error), "OK"), texts(airplane));
        Host.show(home, "offline");
        tap(airplane, "OK");
        // A connected Wi-Fi network brings the connection back.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor("the connection", () -> !Host.visibleTexts(home).contains(home.getString(R.string.no_connection_message)));
        assertEquals(View.GONE, home.findViewById(R.id.network_error_wrapper).getVisibility());
    }

    /** Job 29: once the server requires a newer app, the next request brings the force-update dialog, which opens the update page. */
    @Test
    public void olderAppThanTheServerAcceptsIsAskedToUpdate() throws Exception {
        HomeActivity home = Host.signIn("tom.baker@calvinor.test", "tom1234");
        openMenu(home);
        // The required version is raised after sign-in, so the check comes with the next request,
        // the Negative Reviews load.
        Host.server().setMinClientVersion("9.0.0");
        tapRow(home, "Reviews");
        tapRow(home, "Negative Reviews");
        Host.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View update = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("Calvinor", "A new version of the app is available. Please update to continue.", "OK"), texts(update));
        tap(update, "OK");
        Intent store = Host.next(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://localhost:8089/api/pages/update", store.getData().toString());
        // After opening the update page, Home finishes.
        assertTrue(home.isFinishing());
    }

    static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A gzip-encoded response is unzipped before it is read.
        InputStream in = "gzip".equals(connection.getContentEncoding()) ? new GZIPInputStream(connection.getInputStream())
                : connection.getInputStream();
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole body
            // as one token; an empty body makes next() throw.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
