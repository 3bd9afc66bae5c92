/*
 * Checks the four snapshot pages reached from the home screen's menu. It covers their figures for
 * the default range and for a seven-day range, how swiping the pager retitles the screen and moves
 * the menu's selection, and that an answer arriving for a page already left does not disturb the
 * screen. Small helpers read the text that follows a label among the visible texts and wait until
 * it holds a given value. The date filter runs as its own activity, and its result is handed back
 * to the home screen by hand through the Robolectric shadow.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvinor.revinateandroid.Host;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.Snapshot;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 25: the menu's Snapshot entries open four pages with the values the stand-in computes for the active property
 * and the date range; swiping changes the title and the menu selection; the date filter reloads the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapshotsTest {

    @BeforeClass
    public static void server() {
        // Reset once before the class, because the expected figures depend on the server's data.
        Host.server().reset();
    }

    /** The text shown right after the label, on any page the pager holds. */
    private static String after(Activity activity, String label) {
        List<String> texts = Host.visibleTexts(activity);
        // The first exact match of the label counts; an absent label, or one that is last in the
        // list, gives null.
        int i = texts.indexOf(label);
        return i < 0 || i + 1 >= texts.size() ? null : texts.get(i + 1);
    }

    private static void waitFor(final Activity activity, final String label, final String value) {
        // Polls until the label's neighbouring text equals the value; comparing through
        // value.equals also treats a null neighbour as not yet there.
        Host.waitFor(label + " " + value, () -> value.equals(after(activity, label)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void snapshotPagesForTheChosenRange() throws Exception {
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        Host.menu(home, "Overview");
        // Harbor View Hotel in the last 30 days (the first range): 7 reviews, 3 on TripAdvisor, 4 rated 4 or 5.
        waitFor(home, "New Reviews", "7");
        assertEquals("Overview", home.getTitle());
        assertEquals("Last 30 Days", text(home, R.id.text_view_filter_name));
        // 3 of the 7 reviews on TripAdvisor is 42.86%, shown rounded as 43%.
        assertEquals("43%", after(home, "TripAdvisor"));
        assertEquals("3.4", after(home, "Average Rating"));
        Host.show(home, "snapshot-overview");

        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        ExpandableListAdapter menu = ((ExpandableListView) home.findViewById(R.id.left_menu)).getExpandableListAdapter();
        // setCurrentItem without smoothing switches the page at once; the menu's Snapshot children
        // must follow, with one selected at a time.
        pager.setCurrentItem(1, false);
        // 4 of the 7 reviews rated 4 or 5 gives 57% positive.
        waitFor(home, "Positive", "57%");
        assertEquals("Reviews", home.getTitle());
        // Child 1 of the first menu group belongs to the Reviews page, and child 0, the Overview
        // entry, must have lost its selection.
        assertTrue(((Snapshot) menu.getChild(0, 1)).isSelected() && !((Snapshot) menu.getChild(0, 0)).isSelected());
        pager.setCurrentItem(2, false);
        waitFor(home, "Trending Negative", "3");
        assertEquals("3", after(home, "helpful"));
        pager.setCurrentItem(3, false);
        waitFor(home, "New Followers", "33");
        assertEquals("Engagement", home.getTitle());
        assertTrue(((Snapshot) menu.getChild(0, 3)).isSelected() && !((Snapshot) menu.getChild(0, 1)).isSelected());

        // The filter button starts DateFilterActivity with the is_snatshot flag; the test launches
        // it from that same intent so that receiveResult can match the request afterwards.
        home.findViewById(R.id.button_moth_filter).performClick();
        Intent request = Host.next(home);
        assertTrue(request.getBooleanExtra("is_snatshot", false));
        DateFilterActivity filter = Host.launch(DateFilterActivity.class, request);
        ((Spinner) filter.findViewById(R.id.spinner_date_filter)).setSelection(0);
        // Idling lets the spinner's selection reach the activity before Done is pressed.
        ShadowLooper.idleMainLooper();
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        assertTrue(filter.isFinishing());
        // Delivers the filter's result code and intent as Android would after it finishes; the
        // home screen then reloads its pages for the new range.
        shadowOf(home).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The last 7 days: 14 new Twitter followers; 3 reviews, one each on TripAdvisor, Expedia and Booking.com.
        waitFor(home, "New Followers", "14");
        assertEquals("Last 7 Days", text(home, R.id.text_view_filter_name));
        pager.setCurrentItem(0, false);
        // Page 0 reloads as well: 1 of 3 reviews on TripAdvisor gives 33%.
        waitFor(home, "New Reviews", "3");
        assertEquals("33%", after(home, "TripAdvisor"));
        Host.show(home, "snapshot-overview-7-days");

        // The user opens Engagement and leaves for All Feedback before its numbers come: they come to a page gone.
        final Fragment overview = home.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper);
        // The whole switch from Engagement to All runs while this thread holds the server object's
        // monitor, so Engagement's numbers are held back until the block ends.
        synchronized (Host.server()) {
            Host.menu(home, "Engagement");
            // Waits for a wrapper fragment other than the overview whose child fragments include
            // an Engagement page with a view, so the page exists before it is left.
            Host.waitFor("the Engagement page", () -> {
                Fragment wrapper = home.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper);
                return wrapper != overview && wrapper.getChildFragmentManager().getFragments().stream()
                        .anyMatch(page -> page instanceof SnapshotEngagementFragment && page.getView() != null);
            });
            Host.menu(home, "All");
        }
        // Once the block ends, the held answer can arrive; the sleeps and idles below give it time
        // to reach the page that is gone, and the title must still read All Feedback.
        Host.waitFor("the reviews", () -> Host.visibleTexts(home).contains("Total Reviews"));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("All Feedback", home.getTitle());
    }
}
