/*
 * Drives the respond, translate, forward and share flows through the real screens under
 * Robolectric, signed in against the local server on port 8089, which is reset before each test.
 * Each test acts out a user's taps on Home, the review detail and the screens they start, using
 * Host to launch or follow the started activities. It then checks what the screens show and what
 * the server stored, reading records back over plain HTTP as the demo user. The helpers find rows
 * and detail pages by their visible text, wait on asynchronous work through Host.waitFor, and pass
 * activity results back to the caller by hand with receiveResult.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.Host;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.bo.SocialMediaAccount;
import com.calvinor.revinateandroid.util.SocialMediaAccountUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-15: respond with a template, respond to a survey, translate, forward, share; from the sign-in on. */
@RunWith(RobolectricTestRunner.class)
public class RespondShareTest {

    @Before
    public void server() {
        // A fresh server for each test, so replies, saves and posts stored by an earlier test
        // cannot change the counts and records checked here.
        Host.server().reset();
    }

    @Test
    public void respondWithTemplateFromListRow() throws Exception {
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        ListView list = reviews(home, 10);
        int row = row(list, "Perfect harbor view");
        // The long press comes first because the response button sits in the row's quick-action
        // panel, which the long press opens.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, row), row, 0);
        rowView(list, row).findViewById(R.id.button_response).performClick();
        // Host.next hands back the intent that Home started, and the test launches RespondActivity
        // from that same intent so it can later be matched with the result.
        Intent request = Host.next(home);
        RespondActivity respond = Host.launch(RespondActivity.class, request);
        ViewPager pager = respond.findViewById(R.id.view_pager);
        // Exactly two pages are expected: the template picker on page 0 and, on page 1, the web
        // page where the reply is posted.
        waitFor("the template pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        String body = pickTemplate(respond, pager, "Thank you");
        // The user looks something up in another app and comes back to confirm.
        Host.leaveAndReturn(respond);
        assertTrue(Host.visibleTexts(respond).contains("Pick a template to respond on TripAdvisor"));
        pager.setCurrentItem(1, false);
        // Page 1 loads the server's reply page for review 101, the review behind the row picked
        // above.
        assertEquals("http://localhost:8089/api/pages/reply/101",
                shadowOf((WebView) respond.findViewById(R.id.web_view)).getLastLoadedUrl());
        confirm(respond);
        // Only when RESULT_OK is passed back to Home can the row switch on its responded icon,
        // which the next line waits for.
        finishTo(home, request, respond);
        waitFor("the responded icon", () -> rowView(list, row).findViewById(R.id.image_view_response).getVisibility() == View.VISIBLE);
        // The server record must hold the chosen template's name, the exact body that was copied,
        // and replied set to yes.
        JsonNode stored = stored("reviews/101");
        assertEquals("Thank you", stored.path("markedResponse").path("template").asText());
        assertEquals(body, stored.path("markedResponse").path("responseBody").asText());
        assertEquals("yes", stored.path("replied").asText());
    }

    @Test
    public void respondToSurveyFromDetail() throws Exception {
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        ReviewDetailActivity detail = open(home, "Great first night");
        detail.findViewById(R.id.image_button_tap_response).performClick();
        Intent request = Host.next(detail);
        RespondActivity respond = Host.launch(RespondActivity.class, request);
        ViewPager pager = respond.findViewById(R.id.view_pager);
        waitFor("the template pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        String body = pickTemplate(respond, pager, "Thank you");
        assertTrue(Host.visibleTexts(respond).contains("Pick a template to respond to this survey"));
        pager.setCurrentItem(1, false);
        EditText content = respond.findViewById(R.id.survey_respond_content);
        assertEquals(body, content.getText().toString());
        assertTrue(Host.visibleTexts(respond).contains("Laura Bennett"));
        // Text the user adds must reach the server, so the stored body is the template body
        // followed by this text.
        content.append(" Enjoy the pool!");
        Host.show(respond, "survey-respond");
        confirm(respond);
        finishTo(detail, request, respond);
        // After the result comes back, the detail page shows the responded icon and the respond
        // button is disabled, so a survey cannot be answered twice.
        assertEquals(View.VISIBLE, page(detail, "Great first night").findViewById(R.id.image_view_response).getVisibility());
        assertFalse(detail.findViewById(R.id.image_button_tap_response).isEnabled());
        JsonNode stored = stored("reviews/201").path("markedResponse");
        assertEquals("Thank you", stored.path("template").asText());
        assertEquals(body + " Enjoy the pool!", stored.path("responseBody").asText());
    }

    @Test
    public void translateReviewAndBack() throws Exception {
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        // The demo user's language is English, so her translations are into English.
        assertEquals("en", CalvinorApplication.getPreferences().getCurrentUser().getCurrentLanguage().getGoogleTranslateName());
        ListView list = reviews(home, 10);
        // Scrolling to the last row loads the next page; waiting for more than 11 adapter rows
        // makes sure the review in Spanish is in the list.
        list.setSelection(list.getCount() - 1);
        reviews(home, 11);
        final ReviewDetailActivity detail = open(home, "El hotel es muy bueno");
        final View translate = detail.findViewById(R.id.image_button_tap_translate);
        // Translate is enabled only once the language check has found that the review is not in
        // the user's language.
        waitFor("translate offered for a review in Spanish", translate::isEnabled);
        translate.performClick();
        waitFor("the translated review", () -> texts(page(detail, "The hotel is very good")).contains(
                "The room is very clean and the staff is very friendly. Excellent location with view to the sea."));
        TextView button = detail.findViewById(R.id.text_view_translate);
        // The same button reads Original while the translation is shown and Translate again once
        // the original is back.
        assertEquals("Original", button.getText().toString());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Host.show(detail, "translated");
        translate.performClick();
        waitFor("the original review", () -> page(detail, "El hotel es muy bueno") != null);
        assertEquals("Translate", button.getText().toString());
        ViewPager pager = ((PullToRefreshViewPager) detail.findViewById(R.id.view_pager)).getRefreshableView();
        // The next page holds a review in English, for which translate must end up disabled.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        // The language check runs on its own thread; only the main thread hands its result to the buttons.
        long end = System.currentTimeMillis() + 3000;
        // Sleeping does not run the main looper, so the button keeps its old state for the full
        // three seconds; the assertion after the loop checks this.
        while (translate.isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(translate.isEnabled());
        // Once Host.waitFor lets the main thread run, the check's result reaches the button and
        // turns translate off.
        waitFor("no translate for a review in English", () -> !translate.isEnabled());

        // After a sign-out, the next user's translations go to her own language (Spanish).
        detail.finish();
        Host.menu(home, home.getString(R.string.left_navigation_logout));
        // Passing null takes whatever dialog is showing, here the sign-out confirmation, and
        // accepts it.
        newDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Auth0LoginActivity login = Host.follow(home, Auth0LoginActivity.class);
        login.findViewById(R.id.buttonAuthLogin).performClick();
        // The second user's language is Spanish, so her translations are into Spanish.
        HomeActivity mariaHome = Host.hostedLogin(login, "maria.lopez@calvinor.test", "maria1234");
        ReviewDetailActivity maria = open(mariaHome, "Perfect harbor view");
        maria.findViewById(R.id.image_button_tap_translate).performClick();
        // The translated page is found by its title in Spanish.
        waitFor("the review in Spanish", () -> page(maria, "Perfecto harbor vista") != null);

        // A survey in her language keeps its answers under their questions.
        maria.finish();
        ReviewDetailActivity survey = open(mariaHome, "Great first night");
        View translateSurvey = survey.findViewById(R.id.image_button_tap_translate);
        waitFor("translate offered for the survey", translateSurvey::isEnabled);
        translateSurvey.performClick();
        // A survey is translated answer by answer; mixed-language output like this is what the
        // server sends back.
        waitFor("the survey in Spanish", () -> texts(page(survey, "Great first night"))
                .contains("Everything es great so far, la habitación es limpia y quiet."));
        List<String> answers = texts(page(survey, "Great first night"));
        // Question labels such as COMMENTS must stay in the page next to their translated answers;
        // the list of texts is the failure message.
        assertTrue(answers.toString(), answers.contains("COMMENTS") && answers.contains("La vista from our habitación es amazing."));
    }

    @Test
    public void forwardReviewBySmsAndEmail() throws Exception {
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        ReviewDetailActivity detail = open(home, "Perfect harbor view");
        detail.findViewById(R.id.image_button_tap_mail).performClick();
        // The mail button opens a dialog of ways to forward: item 0 is SMS and item 1 is email.
        AlertDialog options = newDialog(null);
        shadowOf(options).clickOnItem(0);
        Intent sms = Host.next(detail);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body holds the rating, the hotel and the link to the review's page on the
        // server.
        assertEquals("5-star review of Harbor View Hotel: http://localhost:8089/api/pages/review/101",
                sms.getStringExtra("sms_body"));
        detail.findViewById(R.id.image_button_tap_mail).performClick();
        // Passing the first dialog makes newDialog wait for a new one instead of returning the old
        // dialog again.
        shadowOf(newDialog(options)).clickOnItem(1);
        Intent mail = Host.next(detail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("5.0 Stars on Calvinor Surveys of Harbor View Hotel", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The email text must name the author, quote the review and carry the same review link.
        assertTrue(text, text.contains("By Jenny K., ") && text.contains("Friendly staff, a spotless clean room")
                && text.contains("http://localhost:8089/api/pages/review/101"));
    }

    @Test
    public void shareReviewToTwitter() throws Exception {
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        // The Twitter choice depends on the property's social accounts, so the test waits until
        // SocialMediaAccountUtil reports a Twitter account before opening the share options.
        waitFor("the property's social accounts",
                () -> SocialMediaAccountUtil.isAbleSocialMediaAccounts(SocialMediaAccount.AccountType.TWITTER));
        ReviewDetailActivity detail = open(home, "Perfect harbor view");
        detail.findViewById(R.id.image_button_tap_sub_option).performClick();
        waitFor("the share options", () -> detail.findViewById(R.id.button_tap_sub_twitter) != null);
        assertTrue(detail.findViewById(R.id.button_tap_sub_facebook).isEnabled());
        // The latest dialog is recorded first so that newDialog returns the account picker and not
        // an earlier dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        detail.findViewById(R.id.button_tap_sub_twitter).performClick();
        AlertDialog accounts = newDialog(before);
        assertEquals("HarborViewSD", accounts.getListView().getAdapter().getItem(0).toString());
        shadowOf(accounts).clickOnItem(0);
        SocialMediaPostActivity post = Host.follow(detail, SocialMediaPostActivity.class);
        final EditText text = post.findViewById(R.id.edit_text_post);
        // Text typed before the short URL arrives must be kept: the assertion below expects it in
        // front of the generated message.
        text.getText().insert(0, "Thanks! "); // typed while the short URL is on its way
        waitFor("the short URL", () -> text.getText().toString().contains("/api/s/"));
        String message = text.getText().toString();
        assertTrue(message, message.startsWith("Thanks! Review by Jenny K. (5 stars) on TripAdvisor.com: http://localhost:8089/api/s/"));
        TextView counter = post.findViewById(R.id.label);
        // The counter shows the characters left out of 140; for example, a 100-character message
        // shows 40.
        assertEquals(String.valueOf(140 - message.length()), counter.getText().toString());
        Host.show(post, "twitter-post");
        // Appending 200 characters overshoots; the field stops at 140 and the counter reads 0.
        text.append(new String(new char[200]).replace('\0', '!'));
        assertEquals(140, text.getText().length());
        assertEquals("0", counter.getText().toString());
        // setText replaces the capped text with the message plus a hashtag, which is what must be
        // posted.
        text.setText(message + " #harbor");
        shadowOf(post).clickMenuItem(R.id.menu_post);
        waitFor("the post to be sent", post::isFinishing);
        // The first stored post of hotel 1 is the one just sent.
        JsonNode stored = stored("hotels/1/socialmedia").get(0);
        assertEquals(message + " #harbor", stored.path("post").asText());
        assertEquals("twitter", stored.path("accountType").asText());
        String shortUrl = message.substring(message.indexOf("http://"));
        HttpURLConnection redirect = (HttpURLConnection) new URL(shortUrl).openConnection();
        // Redirects are not followed, so the short URL's own Location header can be read; it must
        // lead to the page of review 101.
        redirect.setInstanceFollowRedirects(false);
        assertEquals("http://localhost:8089/api/pages/review/101", redirect.getHeaderField("Location"));

        // A survey's site, Calvinor Surveys, has a website on a host without a dot: the post names the site as it is.
        detail.finish();
        ReviewDetailActivity survey = open(home, "Great first night");
        survey.findViewById(R.id.image_button_tap_sub_option).performClick();
        waitFor("the survey's share options", () -> survey.findViewById(R.id.button_tap_sub_twitter) != null);
        survey.findViewById(R.id.button_tap_sub_twitter).performClick();
        shadowOf(newDialog(accounts)).clickOnItem(0);
        String surveyMessage = ((EditText) Host.follow(survey, SocialMediaPostActivity.class).findViewById(R.id.edit_text_post)).getText().toString();
        // For a survey, the post names its site as it is, followed by a link on the server.
        assertTrue(surveyMessage, surveyMessage.startsWith("Review by Laura Bennett (5 stars) on Calvinor Surveys: http://localhost:8089/"));
    }

    // ---- the user's steps

    private static void waitFor(String what, Callable<Boolean> condition) {
        Host.waitFor(what, condition);
    }

    /** The review list of Home once it holds at least min reviews. */
    private static ListView reviews(final HomeActivity home, final int min) {
        // The condition is a strict greater-than, so min 10 needs at least 11 adapter rows.
        waitFor(min + " reviews", () -> {
            PullToRefreshListView l = home.findViewById(R.id.list);
            return l != null && l.getRefreshableView().getAdapter() != null
                    && l.getRefreshableView().getAdapter().getCount() > min;
        });
        // The adapter row positions that callers use are positions in this inner ListView, not in
        // the pull-to-refresh wrapper.
        return ((PullToRefreshListView) home.findViewById(R.id.list)).getRefreshableView();
    }

    /** The list position of the review with this title, scrolled into view. */
    private static int row(ListView list, String title) {
        // Adapter items that are not reviews are skipped, and the first review with a matching
        // title wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CompetitorReview && title.equals(((CompetitorReview) item).getTitle())) {
                final int row = i;
                // setSelection scrolls the row into view; its child view exists only after layout,
                // which the wait below covers.
                list.setSelection(row);
                waitFor("row " + row, () -> rowView(list, row) != null);
                return row;
            }
        }
        // Fails the test with the missing title instead of returning a bad position.
        throw new AssertionError("no review " + title);
    }

    private static View rowView(ListView list, int position) {
        // ListView children exist only for visible rows, so the index is relative to the first
        // visible one: row 12 with row 10 first visible is child 2, and a row off screen gives
        // null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static ReviewDetailActivity open(HomeActivity home, String title) {
        // A list with more than 4 rows is enough to reach the review row.
        ListView list = reviews(home, 4);
        int row = row(list, title);
        list.performItemClick(rowView(list, row), row, 0);
        ReviewDetailActivity detail = Host.follow(home, ReviewDetailActivity.class);
        // The detail screen counts as open once one of its pages shows the title.
        waitFor("the review " + title, () -> page(detail, title) != null);
        return detail;
    }

    /** The page of the detail screen that shows this text. */
    private static View page(Activity detail, String text) {
        // Only ReviewDetailFragment pages whose views exist are searched; null means no page shows
        // the text yet, so callers wait on a non-null result.
        List<Fragment> fragments = ((ReviewDetailActivity) detail).getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof ReviewDetailFragment && f.getView() != null && texts(f.getView()).contains(text)) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Collects the texts depth-first, a parent's text before its children's, which lets callers
     * search a page by any line it shows.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** On the template page: picks the template, copies it; returns the copied body. */
    private static String pickTemplate(RespondActivity respond, ViewPager pager, String name) {
        // The spinner and the template text are on page 0.
        pager.setCurrentItem(0, false);
        Spinner spinner = respond.findViewById(R.id.spinner);
        int i = 0;
        // The template is found by the string form of each spinner item.
        while (!name.equals(spinner.getAdapter().getItem(i).toString())) {
            i++;
        }
        spinner.setSelection(i);
        final EditText content = respond.findViewById(R.id.template_content);
        // The copy below is valid only after the template body has loaded into a visible field.
        waitFor("the template text", () -> content.getVisibility() == View.VISIBLE && content.getText().length() > 0);
        respond.findViewById(R.id.copy_response_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) respond.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put the field's exact text on the clipboard.
        assertEquals(content.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        return content.getText().toString();
    }

    /** The confirm menu entry, then OK in the dialog; waits for the screen to close. */
    private static void confirm(final RespondActivity respond) {
        // Recording the latest dialog before the menu click makes newDialog wait for the confirm
        // dialog itself.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(respond).clickMenuItem(R.id.confirm_response);
        newDialog(before).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen closes only after the server accepted the response.
        waitFor("the response to be sent", respond::isFinishing);
    }

    /** The dialog that shows next. */
    private static AlertDialog newDialog(AlertDialog previous) {
        // The comparison is by identity: a dialog other than previous that is also showing; null
        // as previous accepts any showing dialog.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Android hands the finished screen's result back to the screen that started it. */
    private static void finishTo(Activity caller, Intent request, Activity finished) {
        // Only RESULT_OK is passed on; anything else fails here, before the caller is touched.
        assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());
        // Replays the finished screen's result into the caller with the original request intent,
        // as Android would on return.
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, shadowOf(finished).getResultIntent());
        // A condition that holds at once, passed through Host.waitFor after the result is handed
        // over.
        Host.waitFor("the result", () -> true);
    }

    /** What the stand-in holds now, read as the signed-in user. */
    private static JsonNode stored(String path) throws Exception {
        // The server is read with Basic auth as the demo user, the same account the tests sign in
        // with.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/api/" + path).openConnection();
        c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("demo@calvinor.test:demo1234".getBytes("UTF-8")));
        InputStream in = c.getInputStream();
        // Some answers come gzip-compressed; the stream is unpacked only when the server says
        // gzip.
        return new ObjectMapper().readTree("gzip".equals(c.getContentEncoding()) ? new GZIPInputStream(in) : in);
    }
}
