/*
 * Exercises the social mention screens against the server. It covers mentions grouped by type
 * under sticky headers, the paged list of one type with pull-to-refresh and a date filter, the
 * detail pager with save, share, reply and media links, and the saved-mentions list. The server is
 * reset before each test, and every test signs in as one user; stored() sends the same credentials
 * as basic authentication to read what the server holds after an action. Static helpers navigate
 * the left menu, pick dialog items, simulate drags, idle the main looper and flatten views into
 * their visible texts, which most assertions compare as strings.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvinor.revinateandroid.Host;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.MentionType;
import com.calvinor.revinateandroid.ui.adapter.SocialMediaDetailPagerAdapter;
import com.calvinor.revinateandroid.util.MentionTypeManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22-24: social mentions by type and of one type, a mention's detail with its actions, saved mentions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialMediaTest {
    /**
     * One account serves all tests; stored() reuses it for basic authentication, so reads from the
     * server show what this user sees.
     */
    private static final String USER = "tom.baker@calvinor.test", PASSWORD = "tom1234";

    @Before
    public void server() {
        // Reset before each test, because the tests save, unsave and post, and each one expects
        // the server's data as it starts.
        Host.server().reset();
    }

    @Test
    public void mentionsByTypeThenViewAllPagedRefreshedAndFiltered() throws Exception {
        HomeActivity home = Host.signIn(USER, PASSWORD);
        StickyListHeadersListView types = brandMentions(home);
        // The seven types have 3+2+3+2+2+2+3 = 17 rows, the count brandMentions waits for.
        assertEquals("{Twitter=3, Social Networks=2, Photos=3, Forums=2, Comments=2, Blogs=2, Videos=3}", headers(types).toString());
        // Twitter's three rows are its two mentions followed by a View all row.
        assertEquals("[Sunny Travels, City Eats, View all]", texts(types).subList(0, 3).toString());
        assertEquals("19", count(home, R.id.fragment_wrapper));
        Host.show(home, "m22-types");
        // A row's quick actions stay with its mention when another type's mentions come in and sort in before it.
        ListView rows = types.getWrappedList();
        // Opens the quick-action panel on row 3, the first row after Twitter's three.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 3, 3);
        MentionType held = (MentionType) types.getAdapter().getItem(3);
        MentionType tweet = new MentionType();
        tweet.setEnumMentionType(MentionTypeManager.EnumMentionType.TWITTER);
        tweet.setAuthorName("Late Tweeter");
        tweet.setCreatedAt(new Date());
        ((SocialMediaFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper))
                .callRefreshState(new ArrayList<>(Collections.singletonList(tweet)));
        assertTrue(types.getAdapter().getItem(3) == tweet && types.getAdapter().getItem(4) == held);
        assertEquals(4, actionRow(types));

        // Row 2 is Twitter's View all row, which opens every Twitter mention in a paged list.
        types.getWrappedList().performItemClick(null, 2, 2);
        SocialMediaListMentionActivity all = Host.follow(home, SocialMediaListMentionActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) all.findViewById(R.id.list);
        // rows() counts 0 while the list is hidden, so this waits for the first page of 10 to be
        // both loaded and shown.
        Host.waitFor("the first page", () -> rows(list) == 10);
        idle();
        List<String> screen = Host.visibleTexts(all);
        // The screen gives 11 Twitter mentions in total, while the first page holds 10.
        assertEquals("[Twitter Mentions, Brand mentions, 11, Total Mentions, Sunny Travels]", screen.subList(0, 5).toString());
        Host.show(all, "m22-all");
        // Selecting row 9, the last row, makes the list ask for the next page, which adds the
        // eleventh mention.
        list.getRefreshableView().setSelection(9);
        idle();
        Host.waitFor("the next page", () -> rows(list) == 11);
        assertEquals("Weekend Trip", ((MentionType) list.getAdapter().getItem(10)).getAuthorName());
        list.getRefreshableView().setSelection(0);
        idle();
        // Row 0 is selected first so that the list sits at its top, where a 400-pixel downward
        // drag starts pull-to-refresh; the list then holds one page of 10 again.
        pull(list, 0, 400);
        Host.waitFor("the refreshed first page", () -> rows(list) == 10);

        // Tapping the filter name opens DateFilterActivity; choosing the first range and Done ends
        // it, and back() delivers its result to the list screen.
        all.findViewById(R.id.text_view_filter_name).performClick();
        DateFilterActivity filter = Host.follow(all, DateFilterActivity.class);
        ((Spinner) filter.findViewById(R.id.spinner_date_filter)).setSelection(0);
        ((Toolbar) filter.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
        back(all, filter);
        // Only 2 mentions fall in the last 7 days; selecting past them and settling then shows
        // that no further page gets added.
        Host.waitFor("the mentions of the last 7 days", () -> rows(list) == 2);
        list.getRefreshableView().setSelection(2);
        settle();
        assertEquals(2, rows(list));
        assertEquals("2", count(all, R.id.root_container));
        assertEquals("Last 7 Days", ((TextView) all.findViewById(R.id.text_view_filter_name)).getText().toString());
        Host.show(all, "m22-filtered");
    }

    @Test
    public void mentionDetailSwipeSaveMailTwitterShareAndMedia() throws Exception {
        HomeActivity home = Host.signIn(USER, PASSWORD);
        StickyListHeadersListView types = brandMentions(home);
        types.getWrappedList().performItemClick(null, 2, 2);
        SocialMediaListMentionActivity all = Host.follow(home, SocialMediaListMentionActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) all.findViewById(R.id.list);
        Host.waitFor("the first page", () -> rows(list) == 10);
        list.getRefreshableView().performItemClick(null, 1, 0);
        SocialMediaDetailActivity detail = Host.follow(all, SocialMediaDetailActivity.class);
        // Opened without a position, the detail shows the first mention.
        Intent noPosition = new Intent(detail.getIntent());
        noPosition.removeExtra("position");
        SocialMediaDetailActivity first = Host.launch(SocialMediaDetailActivity.class, noPosition);
        idle();
        assertTrue(texts(current(first)).toString(), texts(current(first)).contains("Sunset from the rooftop bar at @HarborViewSD is unreal #SanDiego"));
        first.finish();
        ViewPager pager = ((PullToRefreshViewPager) detail.findViewById(R.id.view_pager)).getRefreshableView();
        // Steps through pages 1 to 3 one at a time, idling after each so each page's fragment gets
        // built; page 3 holds the Jet Setter mention used below.
        for (int i = 1; i <= 3; i++) {
            pager.setCurrentItem(i, false);
            idle();
        }
        View page = current(detail);
        assertTrue(texts(page).toString(), texts(page).contains("Staying at @HarborViewSD this week")
                && texts(page).toString().contains("By Jet Setter"));

        // The save button toggles: the first tap shows the saved mark and the server stores saved
        // as yes, and the second tap reverses both.
        detail.findViewById(R.id.image_button_tap_save).performClick();
        Host.waitFor("the mention saved", () -> page.findViewById(R.id.image_view_save).getVisibility() == View.VISIBLE);
        assertEquals("yes", stored("mentions/332").path("saved").asText());
        Host.show(detail, "m23-saved");
        detail.findViewById(R.id.image_button_tap_save).performClick();
        Host.waitFor("the mention unsaved", () -> page.findViewById(R.id.image_view_save).getVisibility() != View.VISIBLE);
        assertEquals("no", stored("mentions/332").path("saved").asText());

        // The mail button opens a dialog whose choices start either an ACTION_SEND e-mail with
        // subject and text or an SMS whose body carries the mention's link.
        detail.findViewById(R.id.image_button_tap_mail).performClick();
        pick("Send via Email");
        Intent mail = Host.next(detail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Mention about Harbor View Hotel", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Tom Baker shared a mention by Jet Setter"));
        detail.findViewById(R.id.image_button_tap_mail).performClick();
        pick("Send via SMS");
        assertEquals("Mention about Harbor View Hotel: https://twitter.com/jetsetter/status/1012", Host.next(detail).getStringExtra("sms_body"));

        // Each Twitter option pairs a dialog label with a regular expression that the prefilled
        // post must match; for Retweet, .+ accepts any handle.
        String[][] twitter = {{"Reply", "@jetsetter"}, {"Retweet", "RT @.+: Staying at @HarborViewSD this week"},
                {"Direct Message", "d jetsetter"}};
        for (String[] option : twitter) {
            detail.findViewById(R.id.image_button_tap_response).performClick();
            pick(option[0]);
            // After the option, a second dialog picks the account to post from.
            pick("HarborViewSD");
            SocialMediaPostActivity post = Host.follow(detail, SocialMediaPostActivity.class);
            EditText text = (EditText) post.findViewById(R.id.edit_text_post);
            assertTrue(text.getText().toString(), text.getText().toString().matches(option[1]));
            // Only Reply is posted; the server then lists it with account type twitter and the
            // appended text.
            if (option[0].equals("Reply")) {
                text.append(" thanks for staying with us!");
                post.onOptionsItemSelected(new RoboMenuItem(R.id.menu_post));
                Host.waitFor("the reply posted", post::isFinishing);
                assertTrue(posts().contains("twitter @jetsetter thanks for staying with us!"));
            }
        }

        // Row 5 is the first Photos row, since Twitter's 3 rows and Social Networks' 2 fill rows 0
        // to 4.
        types.getWrappedList().performItemClick(null, 5, 5);
        SocialMediaDetailActivity photo = Host.follow(home, SocialMediaDetailActivity.class);
        // The Facebook share goes through an account picker to a prefilled post, and posting
        // stores the photo's caption with its Flickr link.
        photo.findViewById(R.id.image_button_tap_facebook).performClick();
        pick("HarborViewHotel");
        SocialMediaPostActivity share = Host.follow(photo, SocialMediaPostActivity.class);
        share.onOptionsItemSelected(new RoboMenuItem(R.id.menu_post));
        Host.waitFor("the photo shared", share::isFinishing);
        assertTrue(posts().contains("facebook Photo by Harbor Fan: https://www.flickr.com/photos/harborfan/3001"));
        // Tapping the image opens the web view on the photo's link.
        current(photo).findViewById(R.id.network_image_view_social).performClick();
        assertEquals("https://www.flickr.com/photos/harborfan/3001", loaded(Host.follow(photo, CalvinorWebViewActivity.class)));

        // Row 14 is the first Videos row: 3+2+3+2+2+2 rows come before it.
        types.getWrappedList().performItemClick(null, 14, 14);
        SocialMediaDetailActivity video = Host.follow(home, SocialMediaDetailActivity.class);
        current(video).findViewById(R.id.network_image_view_social).performClick();
        // A YouTube video opens YoutubeActivity, which shows the video id; the next page, a Vimeo
        // video, opens the web view instead.
        YoutubeActivity youtube = Host.follow(video, YoutubeActivity.class);
        assertTrue(Host.visibleTexts(youtube).toString(), Host.visibleTexts(youtube).toString().contains("hvRoomTour1"));
        ((PullToRefreshViewPager) video.findViewById(R.id.view_pager)).getRefreshableView().setCurrentItem(1, false);
        idle();
        current(video).findViewById(R.id.network_image_view_social).performClick();
        assertEquals("https://vimeo.com/harborcruise", loaded(Host.follow(video, CalvinorWebViewActivity.class)));
    }

    @Test
    public void savedMentionsListTheSavedOnesAndUnsavingRemovesTheRow() throws Exception {
        HomeActivity home = Host.signIn(USER, PASSWORD);
        Host.menu(home, "Saved Mentions");
        // Waits until list_view exists, has an adapter and reaches 4 rows: two saved mentions,
        // each followed by its View all row.
        Host.waitFor("the saved mentions", () -> home.findViewById(R.id.list_view) != null
                && ((StickyListHeadersListView) home.findViewById(R.id.list_view)).getAdapter() != null
                && ((StickyListHeadersListView) home.findViewById(R.id.list_view)).getAdapter().getCount() == 4);
        StickyListHeadersListView saved = (StickyListHeadersListView) home.findViewById(R.id.list_view);
        assertEquals("[Grumpy Guest, View all, Harbor at dusk, View all]", texts(saved).toString());
        assertEquals("2", count(home, R.id.fragment_wrapper));
        Host.show(home, "m24-saved");
        ListView rows = saved.getWrappedList();
        // A long press opens the quick actions on row 0; after idling, the row is rebuilt from the
        // adapter so that its save button can be clicked.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        idle();
        saved.getAdapter().getView(0, null, rows).findViewById(R.id.button_save).performClick();
        // Unsaving removes the mention's row, leaving 3 rows, lowers the total from 2 to 1 and
        // makes the server store saved as no.
        Host.waitFor("the row removed", () -> saved.getAdapter().getCount() == 3);
        assertEquals("[View all, Harbor at dusk, View all]", texts(saved).toString());
        assertEquals("1", count(home, R.id.fragment_wrapper));
        assertEquals("no", stored("mentions/303").path("saved").asText());
        Host.show(home, "m24-unsaved");
    }

    /** From the left menu: the Social Mentions group, the Harbor View Hotel folder, its Brand mentions group. */
    static StickyListHeadersListView brandMentions(HomeActivity home) {
        // Waits for 17 rows, the sum of this user's mentions and View all rows over the seven
        // types.
        StickyListHeadersListView list = searchGroup(home, "Harbor View Hotel", "Brand mentions");
        Host.waitFor("two mentions of each type", () -> list.getAdapter() != null && list.getAdapter().getCount() == 17);
        idle();
        return list;
    }

    /** Opens the left menu, the search folder in its Social Mentions group, and taps the search group. */
    static StickyListHeadersListView searchGroup(HomeActivity home, String folder, String group) {
        // Waits for the left menu and its adapter before the home menu item is sent to the
        // activity.
        Host.waitFor("the menu", () -> home.findViewById(R.id.left_menu) != null
                && ((ExpandableListView) home.findViewById(R.id.left_menu)).getExpandableListAdapter() != null);
        ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.left_menu);
        assertTrue(menu.isEnabled());
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Groups are found by the texts of views built through getGroupView, not by their
            // index.
            if (!texts(a.getGroupView(g, false, null, menu)).contains("Social Mentions")) {
                continue;
            }
            menu.expandGroup(g);
            // The last child is not inspected; each earlier child is cast to a nested
            // ExpandableListView whose first group header names a folder.
            for (int c = 0; c < a.getChildrenCount(g) - 1; c++) {
                ExpandableListView nested = (ExpandableListView) a.getChildView(g, c, false, null, menu);
                ExpandableListAdapter n = nested.getExpandableListAdapter();
                View header = n.getGroupView(0, false, null, nested);
                if (!texts(header).contains(folder)) {
                    continue;
                }
                // Clicking the nested group header expands it, so its children can be clicked
                // next.
                nested.performItemClick(header, 0, n.getGroupId(0));
                for (int s = 0; s < n.getChildrenCount(0); s++) {
                    View row = n.getChildView(0, s, false, null, nested);
                    if (texts(row).contains(group)) {
                        // The child's flat position is derived from its packed position, so the
                        // click reaches that row of the expanded nested list.
                        nested.performItemClick(row, nested.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, s)), n.getChildId(0, s));
                        Host.waitFor("the mentions screen", () -> home.findViewById(R.id.list_view) != null);
                        return (StickyListHeadersListView) home.findViewById(R.id.list_view);
                    }
                }
            }
        }
        // Reached only when no folder and group pair matches; the test fails with both names.
        throw new AssertionError("no search group " + folder + " / " + group);
    }

    /** Hands the finished activity's result to the one that started it, as Android does. */
    static void back(Activity to, Activity from) {
        // onBackPressed is skipped when the activity already finished itself, as after Done;
        // receiveResult looks up the pending request by the intent that started the activity.
        if (!from.isFinishing()) {
            from.onBackPressed();
        }
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Taps the row that shows the text in the dialog on screen. */
    static void pick(String text) {
        idle();
        // Only the latest dialog is searched, and each item is compared by its toString to the
        // exact text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (text.equals(items.getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    /** A finger drag over the view by (dx, dy), released. */
    static void pull(View view, float dx, float dy) {
        // Every event shares the down time t, and the drag starts mid-width and a quarter down.
        // For dy 400, four moves go to y+100, +200, +300 and +400, 10 ms apart, and the release
        // comes at t+50.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    static void idle() {
        // Advances the paused main looper by 100 ms and runs every task due within that window,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets whatever the screen still asks the stand-in for arrive. */
    static void settle() throws InterruptedException {
        // Five rounds of a 100 ms real sleep plus a looper idle: the sleep lets work on other
        // threads finish, and the idle runs the callbacks it posted to the main thread.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    /** The page the detail screen shows. */
    static View current(SocialMediaDetailActivity detail) {
        ViewPager pager = ((PullToRefreshViewPager) detail.findViewById(R.id.view_pager)).getRefreshableView();
        // The pager adapter returns the fragment for the current position, and that fragment's
        // view is the page on screen.
        return ((Fragment) ((SocialMediaDetailPagerAdapter) pager.getAdapter()).getFragmentCommunicator(pager.getCurrentItem())).getView();
    }

    static String loaded(CalvinorWebViewActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    static int rows(PullToRefreshListView list) {
        // A hidden list counts as empty, so waiting on a row count also waits for the list to be
        // shown.
        return list.getAdapter() == null || !list.isShown() ? 0 : list.getAdapter().getCount();
    }

    static String count(Activity activity, int container) {
        // Searching inside the given container picks out the total that belongs to that part of
        // the screen.
        return ((TextView) activity.findViewById(container).findViewById(R.id.text_view_total_review)).getText().toString();
    }

    /** Each row's title, or "View all". */
    static List<String> texts(StickyListHeadersListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with a null convertView, and the row's first visible text is taken
            // as its title.
            rows.add(texts(list.getAdapter().getView(i, null, list.getWrappedList())).get(0));
        }
        return rows;
    }

    /** The row that shows the quick-action panel, or -1. */
    static int actionRow(StickyListHeadersListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are rebuilt from the adapter, so the check reads the adapter's state rather
            // than what is drawn.
            if (list.getAdapter().getView(i, null, list.getWrappedList()).findViewById(R.id.layout_review_acton).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /** The rows under each sticky header. */
    static Map<String, Integer> headers(StickyListHeadersListView list) {
        Map<String, Integer> headers = new LinkedHashMap<>();
        StickyListHeadersAdapter a = (StickyListHeadersAdapter) list.getAdapter();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Counts rows per header text in adapter order; LinkedHashMap keeps the order first
            // seen, which the expected string depends on.
            headers.merge(texts(a.getHeaderView(i, null, list.getWrappedList())).get(0), 1, Integer::sum);
        }
        return headers;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is invisible or gone adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Texts are gathered depth-first, a view's own text before its children's, and empty texts
        // are dropped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The property's social posts the stand-in holds: account type and text. */
    static List<String> posts() throws Exception {
        List<String> posts = new ArrayList<>();
        // Iterating the JSON array yields each stored post in turn.
        for (JsonNode post : stored("hotels/1/socialmedia")) {
            posts.add(post.path("accountType").asText() + " " + post.path("post").asText());
        }
        return posts;
    }

    /** What the stand-in holds at the path, as the signed-in user sees it. */
    static JsonNode stored(String path) throws Exception {
        // Host.PORT gives the server's port, and the request is a plain GET.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Host.PORT + "/api/" + path).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes("UTF-8")));
        InputStream in = c.getInputStream();
        // The body is unzipped only when the response declares gzip encoding.
        return new ObjectMapper().readTree("gzip".equals(c.getContentEncoding()) ? new GZIPInputStream(in) : in);
    }
}
