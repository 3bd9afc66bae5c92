package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvinor.revinateandroid.Host;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.Snapshot;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 25: the menu's Snapshot entries, the four pages with values the stand-in computes for the active property and
 * the date range, swiping (title and menu selection) and the date filter reloading the pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotsTest {

    @BeforeClass
    public static void server() {
        Host.server().reset();
        // As on a device, a spinner reports a selection once it has laid out the selected row.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** The text shown right after the label, on any page the pager holds. */
    private static String after(Activity activity, String label) {
        List<String> texts = Host.visibleTexts(activity);
        int i = texts.indexOf(label);
        return i < 0 || i + 1 >= texts.size() ? null : texts.get(i + 1);
    }

    private static void waitFor(final Activity activity, final String label, final String value) {
        Host.waitFor(label + " " + value, new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(after(activity, label));
            }
        });
    }

    @Test
    public void snapshotsOfThePropertyForTheChosenRange() throws Exception {
        long t0 = System.currentTimeMillis();
        final HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        System.out.println("T signIn " + (System.currentTimeMillis() - t0));
        Host.menu(home, "Overview");
        System.out.println("T menu " + (System.currentTimeMillis() - t0));
        final ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.left_menu);
        // Harbor View Hotel, last 30 days (the default range): 7 reviews, 3 of them on TripAdvisor, 4 rated 4 or 5.
        waitFor(home, "New Reviews", "7");
        System.out.println("T overview " + (System.currentTimeMillis() - t0));
        assertEquals("Overview", home.getTitle());
        assertEquals("Last 30 Days", ((android.widget.TextView) home.findViewById(R.id.text_view_filter_name)).getText().toString());
        assertEquals("43%", after(home, "TripAdvisor"));
        assertEquals("3.4", after(home, "Average Rating"));
        Host.show(home, "snapshot-overview");
        ((android.widget.ScrollView) home.findViewById(R.id.pie_chart).getParent().getParent()).scrollTo(0, 600);
        Host.show(home, "snapshot-overview-lines");
        ((android.widget.ScrollView) home.findViewById(R.id.pie_chart).getParent().getParent()).scrollTo(0, 1400);
        Host.show(home, "snapshot-overview-lines2");

        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        waitFor(home, "Positive", "57%");
        assertEquals("Reviews", home.getTitle());
        Snapshot first = (Snapshot) menu.getExpandableListAdapter().getChild(0, 0);
        Snapshot second = (Snapshot) menu.getExpandableListAdapter().getChild(0, 1);
        assertTrue(second.isSelected() && !first.isSelected());
        Host.show(home, "snapshot-reviews");
        pager.setCurrentItem(2, false);
        Host.show(home, "snapshot-sentiment");
        pager.setCurrentItem(3, false);
        waitFor(home, "New Followers", "33");
        assertEquals("Engagement", home.getTitle());
        System.out.println("T swiped " + (System.currentTimeMillis() - t0));
        Host.show(home, "snapshot-engagement");

        home.findViewById(R.id.button_moth_filter).performClick();
        Intent request = Host.next(home);
        assertTrue(request.getBooleanExtra("is_snatshot", false));
        DateFilterActivity filter = Host.launch(DateFilterActivity.class, request);
        ((Spinner) filter.findViewById(R.id.spinner_date_filter)).setSelection(0);
        ShadowLooper.idleMainLooper();
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        shadowOf(home).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Last 7 days: 3 reviews; 14 new Twitter followers.
        waitFor(home, "New Followers", "14");
        System.out.println("T filtered " + (System.currentTimeMillis() - t0));
        assertEquals("Last 7 Days", ((android.widget.TextView) home.findViewById(R.id.text_view_filter_name)).getText().toString());
        Host.show(home, "snapshot-engagement-7");
        pager.setCurrentItem(0, false);
        waitFor(home, "New Reviews", "3");
        assertEquals("33%", after(home, "TripAdvisor"));
        Host.show(home, "snapshot-overview-7");
        System.out.println("T end " + (System.currentTimeMillis() - t0));
    }
}
