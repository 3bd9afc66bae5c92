/*
 * Drives the review lists, their date filter, row quick actions, the review detail screen, save,
 * the notification bell, the new-reviews banner and search through the real screens under
 * Robolectric, against the local server at Host.PORT, which is reset before each test. Tests sign
 * in through Host, wait for lists to show exact row counts, and act through synthetic taps, long
 * presses and finger drags. After most steps they run the main looper for 100 ms so that work the
 * screens posted gets done. Results are checked on screen, in the request URLs the app logs (read
 * through ShadowLog), and in server records fetched with Basic auth and unzipped.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.Host;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.bo.ReviewBadge;
import com.calvinor.revinateandroid.ui.adapter.BaseViewPagerAdapter;
import com.calvinor.revinateandroid.util.DateFilterHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-10 and 16-18: review and survey lists, quick actions, detail, bell, new-reviews banner, search. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    @Before
    public void server() {
        Host.server().reset();
    }

    @Test
    public void listPagesRefreshesAndFiltersByDate() throws Exception {
        HomeActivity home = home();
        PullToRefreshListView list = list(home);
        // The total comes from the server's count, 15, before all rows are loaded.
        assertEquals("15", count(home));
        // Scrolling to the end loads the second page, growing the list from 10 to 15 rows.
        scrollToEnd(list);
        waitRows(home, 15);
        assertEquals("Nice so far", title(list, 11));
        list.getRefreshableView().setSelection(0);
        idle();
        // A pull-down refresh reloads only the first page of 10, while the total still reads 15.
        pull(list, 0, 400);
        waitRows(home, 10);
        assertEquals("15", count(home));

        // The filters have not come yet: Done waits for them.
        DateFilterHelper.setDateFilterList(null);
        home.findViewById(R.id.text_view_filter_name).performClick();
        DateFilterActivity filter = Host.follow(home, DateFilterActivity.class);
        toolbar(filter).getMenu().performIdentifierAction(R.id.menu_done, 0);
        assertFalse(filter.isFinishing());
        Spinner spinner = filter.findViewById(R.id.spinner_date_filter);
        Host.waitFor("the filters", () -> spinner.getAdapter() != null);
        // Item 0 is the seven-day filter, which leaves 5 reviews.
        spinner.setSelection(0);
        done(home, filter);
        waitRows(home, 5);
        assertEquals("Last 7 Days", ((TextView) home.findViewById(R.id.text_view_filter_name)).getText().toString());
        assertEquals("5", count(home));

        filter = openFilter(home);
        ((Spinner) filter.findViewById(R.id.spinner_date_filter)).setSelection(4);
        idle();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.layout_date_filter).getVisibility());
        // A range from 60 to 35 days back holds 2 reviews, the two titled below.
        pickDate(filter, R.id.text_view_date_from, 60);
        pickDate(filter, R.id.text_view_date_to, 35);
        done(home, filter);
        waitRows(home, 2);
        assertEquals("2", count(home));
        assertEquals("Slow check-in", title(list, 0));
        assertEquals("Solid choice", title(list, 1));
        Host.show(home, "i7-filtered");
    }

    @Test
    public void quickActionsOnSavedListRows() throws Exception {
        HomeActivity home = home();
        Host.menu(home, "Saved");
        PullToRefreshListView list = waitRows(home, 2);
        assertEquals("2", count(home));
        assertEquals("Dirty bathroom", title(list, 0));

        // The first saved row's respond action starts RespondActivity for review 105, and the
        // second row's ticket action starts AddTicketActivity for review 110's tickets.
        quickAction(list, 0, R.id.button_response);
        Intent respond = Host.next(home);
        assertEquals(RespondActivity.class.getName(), respond.getComponent().getClassName());
        assertTrue(respond.getStringExtra("review_uri").endsWith("/reviews/105"));
        quickAction(list, 1, R.id.button_add_ticket);
        Intent ticket = Host.next(home);
        assertEquals(AddTicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertTrue(ticket.getStringExtra("ticket_url").endsWith("/reviews/110/tickets"));

        // Save on a saved row unsaves it: the row leaves the saved list, the total drops to 1 and
        // the server records saved as no.
        quickAction(list, 0, R.id.button_save);
        waitRows(home, 1);
        assertEquals("Solid choice", title(list, 0));
        assertEquals("1", count(home));
        assertEquals("no", api("reviews/105").path("saved").asText());
        Host.show(home, "i7-saved");
    }

    @Test
    public void detailSwipesTabsAndPagesOn() throws Exception {
        HomeActivity home = home();
        PullToRefreshListView list = list(home);
        ReviewDetailActivity detail = openDetail(home, list, 0);
        assertEquals("Harbor View Hotel", text(detail, R.id.toolbar_title));
        View page = page(detail, 0);
        assertTrue(Host.visibleTexts(detail).contains("Great first night"));
        // Tapping the guest info opens the guest details, and tapping a question opens the survey
        // answers with their scores.
        page.findViewById(R.id.text_view_guest_info).performClick();
        List<String> texts = Host.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Laura Bennett") && texts.contains("English"));
        page.findViewById(R.id.text_view_question).performClick();
        texts = Host.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("NET PROMOTER SCORE") && texts.contains("10"));

        ViewPager pager = pager(detail);
        pager.setCurrentItem(1, false);
        idle();
        // Once the pager moves on, the previous page is drawn scaled down to about 0.85.
        assertEquals("zoomed out", 0.85f, page.getScaleX(), 0.01f);
        texts = Host.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Perfect harbor view") && texts.contains("Sleep Quality"));
        pager.setCurrentItem(2, false);
        idle();
        // A page with a reply shows the full reply text after its response line is tapped.
        page(detail, 2).findViewById(R.id.text_view_response).performClick();
        assertTrue(Host.visibleTexts(detail).contains("Thank you Mark, we passed your coffee feedback on to our breakfast team."));

        // Index 9 is the last page of the first batch of 10; dragging left past it loads the next
        // batch, the pager grows to 15 and moves to index 10.
        pager.setCurrentItem(9, false);
        idle();
        pull(detail.findViewById(R.id.view_pager), -400, 0);
        Host.waitFor("the next page", () -> pager.getAdapter().getCount() == 15);
        assertEquals(10, pager.getCurrentItem());
        Host.show(detail, "i7-detail");

        // The list shares what the detail screen loaded, so it already has all 15 rows and
        // scrolling to the end sends no request, which the count of logged calls confirms.
        back(home, detail);
        int sent = calls().size();
        scrollToEnd(list);
        assertEquals(15, rows(list));
        assertEquals("Solid choice", title(list, 14));
        assertEquals("nothing more to load", sent, calls().size());

        // Opens the detail from the review's raw JSON bytes in the intent, with no list behind it;
        // the page must still show the review.
        Intent push = new Intent(home, ReviewDetailActivity.class).putExtra("review", raw("reviews/101"));
        ReviewDetailActivity pushed = Host.launch(ReviewDetailActivity.class, push);
        idle();
        texts = Host.visibleTexts(pushed);
        assertTrue(texts.toString(), texts.contains("Perfect harbor view") && texts.contains("Sleep Quality"));
    }

    @Test
    public void saveAndUnsaveFromDetail() throws Exception {
        HomeActivity home = home();
        PullToRefreshListView list = list(home);
        ReviewDetailActivity detail = openDetail(home, list, 1);
        View page = page(detail, 1);
        assertEquals(View.GONE, page.findViewById(R.id.image_view_save).getVisibility());
        detail.findViewById(R.id.tap_share).performClick();
        idle();
        detail.findViewById(R.id.button_tap_sub_save).performClick();
        Host.waitFor("saved", () -> page.findViewById(R.id.image_view_save).getVisibility() == View.VISIBLE);
        assertEquals("yes", api("reviews/101").path("saved").asText());
        detail.findViewById(R.id.tap_share).performClick();
        idle();
        detail.findViewById(R.id.button_tap_sub_save).performClick();
        Host.waitFor("unsaved", () -> page.findViewById(R.id.image_view_save).getVisibility() == View.GONE);
        assertEquals("no", api("reviews/101").path("saved").asText());
        detail.findViewById(R.id.tap_add_ticked).performClick();
        assertEquals(AddTicketActivity.class.getName(), Host.next(detail).getComponent().getClassName());
    }

    /** The customized bottom button's panel, open when Android makes the screen anew, still opens, closes and takes a choice. */
    @Test
    public void customButtonPanelAfterTheScreenIsMadeAnew() throws Exception {
        // Signing in first gives the app the session and preferences that the detail screen built
        // here expects.
        home();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ReviewDetailActivity.class).putExtra("review", raw("reviews/101"));
        ActivityController<ReviewDetailActivity> screen = Robolectric.buildActivity(ReviewDetailActivity.class, push).setup();
        screen.get().findViewById(R.id.image_button_tap_more).performClick();
        idle();
        // recreate tears the activity down and builds it again as on a configuration change; the
        // panel, found by its fragment tag, must still be showing.
        screen.recreate();
        idle();
        Fragment panel = screen.get().getSupportFragmentManager().findFragmentByTag("fragment_more_options");
        assertFalse(panel.isHidden());
        screen.get().findViewById(R.id.image_button_tap_more).performClick();
        idle();
        // Choosing save stores it as the custom option in the preferences and closes the panel.
        panel.getView().findViewById(R.id.button_tap_save).performClick();
        idle();
        assertEquals(ReviewDetailActivity.CustomOptions.SAVE, CalvinorApplication.getPreferences().getCurrenCustomOption());
        assertTrue(panel.isHidden());
    }

    @Test
    public void surveyChannelListAndNotificationBell() throws Exception {
        HomeActivity home = home();
        Host.menu(home, "In-Stay");
        // The In-Stay channel lists the 2 surveys instead of reviews.
        PullToRefreshListView list = waitRows(home, 2);
        assertEquals("2", count(home));
        assertEquals("Great first night", title(list, 0));
        assertEquals("Nice so far", title(list, 1));
        final MenuItem bell = toolbar(home).getMenu().findItem(R.id.menu_notification);
        // The bell shows only once a view is selected; tapping it turns notifications on,
        // confirmed by the banner and by the server's channel record.
        Host.waitFor("the bell", bell::isVisible);
        toolbar(home).getMenu().performIdentifierAction(R.id.menu_notification, 0);
        Host.waitFor("the banner", () -> Host.visibleTexts(home).contains("Notifications on"));
        assertEquals("yes", api("reviews/?channel=instay&hotel=1").path("notifications").path("apn").path("notify").asText());
    }

    /** Before the first views arrive no view is selected, and the bell stays off, also after a trip to another app. */
    @Test
    public void bellStaysOffWithoutASelectedView() throws Exception {
        // The network drops the views.
        CalvinorApplication.getRequestQueue().addRequestEventListener((request, event) -> {
            // Cancels each queued request for views, so none ever arrives and no view is selected.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/views")) {
                request.cancel();
            }
        });
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        Host.waitFor("the bell", () -> toolbar(home).getMenu().findItem(R.id.menu_notification) != null);
        MenuItem bell = toolbar(home).getMenu().findItem(R.id.menu_notification);
        assertFalse(bell.isEnabled());
        // A trip out to another app and back must not enable the bell.
        Host.leaveAndReturn(home);
        assertFalse(bell.isEnabled());
    }

    @Test
    public void newReviewsSinceTheLastVisit() throws Exception {
        HomeActivity home = home();
        PullToRefreshListView list = list(home);
        pull(list, 0, 400);
        waitRows(home, 10);
        // The refresh recorded this visit; it was two days ago.
        String view = CalvinorApplication.getPreferences().getCurrentReview().getQuery();
        ReviewBadge visit = CalvinorApplication.getBadgeCountPreference().getReviewBadgeMap().get(view);
        visit.setTimeStamp(new Date(System.currentTimeMillis() - 2 * 86400000L));
        Host.leaveAndReturn(home);
        Host.waitFor("the banner", () -> Host.visibleTexts(home).contains("2 new reviews for Harbor View Hotel"));
    }

    @Test
    public void searchReviewsWithExactMatch() throws Exception {
        HomeActivity home = home();
        // Without exact match, both reviews containing the words are found.
        SearchReviewActivity search = search(home, "clean room", false);
        PullToRefreshListView list = waitRows(search, 2);
        assertEquals("2", count(search));
        assertEquals("Great first night", title(list, 0));
        assertEquals("Perfect harbor view", title(list, 1));
        int sent = calls().size();
        pull(list, 0, 400);
        String refresh = calls().get(sent);
        // Splitting with limit -1 keeps empty trailing parts, so the number of q= is parts minus
        // one: "a?q=x" gives 2 parts, one query. A refresh must not repeat the query.
        assertEquals(refresh, 1, refresh.split("q=", -1).length - 1);
        waitRows(search, 2);
        search.finish();

        // Exact match narrows the search to the single review with the whole phrase.
        search = search(home, "clean room", true);
        list = waitRows(search, 1);
        assertEquals("1", count(search));
        assertEquals("Perfect harbor view", title(list, 0));
        Host.show(search, "i7-search");
        search.finish();

        // Words outside Latin-1 reach the server as typed.
        final int before = calls().size();
        search(home, "чистый номер", false);
        Host.waitFor("the search", () -> calls().size() > before);
        // The text is expected UTF-8 percent-encoded in at least one of the URLs logged after this
        // search.
        String query = "q=" + URLEncoder.encode("чистый номер", "UTF-8");
        assertTrue(calls().toString(), calls().subList(before, calls().size()).stream().anyMatch(url -> url.contains(query)));
    }

    // ---- the user's steps

    private static HomeActivity home() throws Exception {
        final HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        // Every test that starts here sees the first page of 10 rows loaded.
        waitRows(home, 10);
        return home;
    }

    private static SearchReviewActivity search(HomeActivity home, String text, boolean exact) {
        MenuItem item = toolbar(home).getMenu().findItem(R.id.menu_search);
        // Expanding the search box is what shows the exact-match check box; its parent must be
        // visible.
        item.expandActionView();
        idle();
        View box = home.findViewById(R.id.search_check_box);
        assertEquals(View.VISIBLE, ((View) box.getParent()).getVisibility());
        // The box is tapped only when its state differs from the one asked for, so it ends up in
        // the right state either way.
        if (((android.widget.CheckBox) box).isChecked() != exact) {
            box.performClick();
        }
        ((SearchView) item.getActionView()).setQuery(text, true);
        return Host.follow(home, SearchReviewActivity.class);
    }

    private static DateFilterActivity openFilter(HomeActivity home) {
        home.findViewById(R.id.text_view_filter_name).performClick();
        DateFilterActivity filter = Host.follow(home, DateFilterActivity.class);
        idle();
        return filter;
    }

    /** Taps a date field and sets the date that many days back in the picker. */
    private static void pickDate(DateFilterActivity filter, int field, int daysAgo) {
        filter.findViewById(field).performClick();
        idle();
        // The date field's tap opens a DatePickerDialog, which is the latest dialog at this point.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar months start at 0, as updateDate expects them, so the month passes through
        // unchanged.
        day.add(Calendar.DATE, -daysAgo);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void done(HomeActivity home, DateFilterActivity filter) {
        toolbar(filter).getMenu().performIdentifierAction(R.id.menu_done, 0);
        back(home, filter);
    }

    /** Back (a second time when the first only closed a coach mark), and the result goes to the caller as on Android. */
    private static void back(Activity to, Activity from) {
        // At most two back presses: the first may only close a coach mark, and the second then
        // leaves.
        for (int i = 0; i < 2 && !from.isFinishing(); i++) {
            from.onBackPressed();
            idle();
        }
        assertTrue(from.isFinishing());
        // The screen's own intent stands in for the request when its result is handed back.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    private static ReviewDetailActivity openDetail(HomeActivity home, PullToRefreshListView list, int index) {
        ListView rows = list.getRefreshableView();
        // ListView positions count header rows, so the header count is added to the index; the
        // index itself is passed as the id.
        rows.performItemClick(null, index + rows.getHeaderViewsCount(), index);
        ReviewDetailActivity detail = Host.follow(home, ReviewDetailActivity.class);
        idle();
        return detail;
    }

    private static void quickAction(PullToRefreshListView list, int index, int button) {
        ListView rows = list.getRefreshableView();
        int position = index + rows.getHeaderViewsCount();
        // A long press opens the row's quick-action panel; the child index is relative to the
        // first visible row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(position - rows.getFirstVisiblePosition()),
                position, index);
        idle();
        // The row is looked up again after idling, since the list may have laid its rows out anew.
        View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_review_acton).getVisibility());
        row.findViewById(button).performClick();
        idle();
    }

    private static void scrollToEnd(PullToRefreshListView list) {
        list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
        idle();
    }

    /** A finger drag over the view by (dx, dy), released. */
    private static void pull(View view, float dx, float dy) {
        // Starts at the view's centre line a quarter of the way down, moves in four steps 10 ms
        // apart and lifts at 50 ms; with dy 400 the moves reach 100, 200, 300 and 400 pixels.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    // ---- what the user sees

    private static Toolbar toolbar(Activity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    private static PullToRefreshListView list(Activity activity) {
        return (PullToRefreshListView) activity.findViewById(R.id.list);
    }

    private static int rows(PullToRefreshListView list) {
        // A hidden list counts as empty, so a wait for a count can only succeed on a list that is
        // showing.
        return list.getAdapter() == null || !list.isShown() ? 0 : list.getAdapter().getCount();
    }

    /** Waits for the list on screen to show n rows, and returns it. */
    private static PullToRefreshListView waitRows(final Activity activity, final int n) {
        try {
            Host.waitFor(n + " rows", () -> list(activity) != null && rows(list(activity)) == n);
        } catch (AssertionError e) {
            // Adds the screen's visible texts to the failure message.
            throw new AssertionError(e.getMessage() + " on " + Host.visibleTexts(activity), e);
        }
        return list(activity);
    }

    private static String title(PullToRefreshListView list, int index) {
        return ((CompetitorReview) list.getAdapter().getItem(index)).getTitle();
    }

    private static String count(Activity activity) {
        // The total is read inside fragment_wrapper, the part of the screen that holds the list.
        return ((TextView) activity.findViewById(R.id.fragment_wrapper).findViewById(R.id.text_view_total_review))
                .getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ViewPager pager(ReviewDetailActivity detail) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshViewPager) detail.findViewById(R.id.view_pager))
                .getRefreshableView();
    }

    private static View page(ReviewDetailActivity detail, final int position) {
        final BaseViewPagerAdapter<?> adapter = (BaseViewPagerAdapter<?>) pager(detail).getAdapter();
        // A page's fragment and its view exist only after the pager has built them, so the wait
        // covers both.
        Host.waitFor("page " + position, () -> adapter.getFragmentCommunicator(position) != null
                && ((Fragment) adapter.getFragmentCommunicator(position)).getView() != null);
        return ((Fragment) adapter.getFragmentCommunicator(position)).getView();
    }

    /** The URLs the app has requested so far: CalvinorApi logs each one as it sends it. */
    private static List<String> calls() {
        List<String> urls = new ArrayList<>();
        // Each URL the app sends is logged under this tag with a "calling: " prefix, which is 9
        // characters long and is cut off here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CalvinorApi")) {
            if (item.msg.startsWith("calling: ")) {
                urls.add(item.msg.substring(9));
            }
        }
        return urls;
    }

    private static void idle() {
        // Runs the main looper's posted work for 100 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // ---- what the stand-in stored

    private static byte[] raw(String path) throws Exception {
        // The same Basic auth as the signed-in demo user.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Host.PORT + "/api/" + path).openConnection();
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(
                "demo@calvinor.test:demo1234".getBytes("UTF-8")));
        // Answers read here are always unzipped, and the raw bytes are kept for use as an intent
        // extra as well as for parsing.
        try (InputStream in = new GZIPInputStream(c.getInputStream())) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static JsonNode api(String path) throws Exception {
        return new ObjectMapper().readTree(raw(path));
    }
}
