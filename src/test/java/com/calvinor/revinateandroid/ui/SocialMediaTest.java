package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvinor.revinateandroid.Host;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.MentionType;

import androidx.appcompat.widget.Toolbar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialMediaTest {
    private static final String USER = "tom.baker@calvinor.test", PASSWORD = "tom1234";

    @Before
    public void server() {
        Host.server().reset();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @Test
    public void mentionsByTypeThenViewAllPagedRefreshedAndFiltered() throws Exception {
        HomeActivity home = Host.signIn(USER, PASSWORD);
        StickyListHeadersListView types = searchGroup(home, "Harbor View Hotel", "Brand mentions");
        Host.waitFor("a row per type", () -> types.getAdapter() != null && types.getAdapter().getCount() > 12); Thread.sleep(1500); Host.waitFor("x", () -> true);
        System.out.println("J22 " + rows(types));
        Host.show(home, "m22-types");
        assertEquals("18", count(home, R.id.fragment_wrapper));
        types.getWrappedList().performItemClick(null, 2, 2);
        SocialMediaListMentionActivity all = open(home, SocialMediaListMentionActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) all.findViewById(R.id.list);
        Host.waitFor("the first page", () -> rows(list) == 10);
        idle();
        System.out.println("J22b " + Host.visibleTexts(all) + list.getVisibility() + " " + list.getAlpha() + " " + list.getRefreshableView().getChildCount()+ " " + all.findViewById(R.id.progress_bar).getVisibility());
        idle(); idle(); idle();
        System.out.println("J22b2 " + Host.visibleTexts(all) + list.getVisibility() + " " + list.getAlpha() + " " + list.getRefreshableView().getChildCount()+ " " + all.findViewById(R.id.progress_bar).getVisibility());
        Host.show(all, "m22-all");
        list.getRefreshableView().setSelection(9);
        idle();
        Host.waitFor("the next page", () -> rows(list) == 11);
        assertEquals("Weekend Trip", ((MentionType) list.getAdapter().getItem(10)).getAuthorName());
        list.getRefreshableView().setSelection(0);
        idle();
        pull(list, 0, 400);
        Host.waitFor("the refreshed first page", () -> rows(list) == 10);
        all.findViewById(R.id.text_view_filter_name).performClick();
        DateFilterActivity filter = open(all, DateFilterActivity.class);
        idle();
        ((Spinner) filter.findViewById(R.id.spinner_date_filter)).setSelection(0);
        ((Toolbar) filter.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
        back(all, filter);
        Host.waitFor("the mentions of the last 7 days", () -> rows(list) == 2);
        assertEquals("2", count(all, R.id.root_container));
        System.out.println("J22c " + Host.visibleTexts(all));
        Host.show(all, "m22-filtered");
    }

    /** Opens the left menu, the search folder in its Social Mentions group, and taps the search group. */
    static StickyListHeadersListView searchGroup(HomeActivity home, String folder, String group) {
        Host.waitFor("the menu", () -> home.findViewById(R.id.left_menu) != null
                && ((ExpandableListView) home.findViewById(R.id.left_menu)).getExpandableListAdapter() != null);
        ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.left_menu);
        assertTrue(menu.isEnabled());
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (!texts(a.getGroupView(g, false, null, menu)).contains("Social Mentions")) {
                continue;
            }
            menu.expandGroup(g);
            for (int c = 0; c < a.getChildrenCount(g) - 1; c++) {
                ExpandableListView nested = (ExpandableListView) a.getChildView(g, c, false, null, menu);
                ExpandableListAdapter n = nested.getExpandableListAdapter();
                View header = n.getGroupView(0, false, null, nested);
                if (!texts(header).contains(folder)) {
                    continue;
                }
                nested.performItemClick(header, 0, n.getGroupId(0));
                for (int s = 0; s < n.getChildrenCount(0); s++) {
                    View row = n.getChildView(0, s, false, null, nested);
                    if (texts(row).contains(group)) {
                        nested.performItemClick(row, nested.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, s)), n.getChildId(0, s));
                        Host.waitFor("the mentions screen", () -> home.findViewById(R.id.list_view) != null);
                        return (StickyListHeadersListView) home.findViewById(R.id.list_view);
                    }
                }
            }
        }
        throw new AssertionError("no search group " + folder + " / " + group);
    }

    /**
     * Follows the app to the activity it starts. The stand-in answers only once the activity is on screen: on a phone
     * the launch runs in one go, while the host's launch lets answers in between its steps.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        synchronized (Host.server()) {
            return Host.follow(from, type);
        }
    }

    /** A finger drag over the view by (dx, dy), released. */
    static void pull(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** Hands the finished activity's result to the one that started it, as Android does. */
    static void back(Activity to, Activity from) {
        if (!from.isFinishing()) {
            from.onBackPressed();
        }
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static int rows(PullToRefreshListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static String count(Activity activity, int container) {
        return ((TextView) activity.findViewById(container).findViewById(R.id.text_view_total_review)).getText().toString();
    }

    static List<String> rows(StickyListHeadersListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            rows.add(texts(a.getView(i, null, list.getWrappedList())).toString());
        }
        return rows;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
