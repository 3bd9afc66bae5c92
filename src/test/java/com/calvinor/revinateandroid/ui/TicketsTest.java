package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvinor.revinateandroid.Host;
import com.calvinor.revinateandroid.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19, 20 and 21: tickets. On a tall screen, so a list shows all its tickets at once. */
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    @Before
    public void server() {
        Host.server().reset();
    }

    /** Job 19 (and the end): a ticket from a review's quick action, seen by its creator and its assignee. */
    @Test
    public void ticketFromReviewReachesCreatorAndAssignee() throws Exception {
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        ListView reviews = list(home, 3);
        View row = row(reviews, "Comfortable stay");
        int position = reviews.getPositionForView(row);
        reviews.getOnItemLongClickListener().onItemLongClick(reviews, row, position, position);
        Host.waitFor("the quick actions", () -> row(reviews, "Add Ticket") != null);
        row(reviews, "Add Ticket").findViewById(R.id.button_add_ticket).performClick();
        AddTicketActivity add = Host.follow(home, AddTicketActivity.class);
        assertEquals("Comfortable stay", text(add, R.id.add_ticket_subject));
        add.findViewById(R.id.add_ticket_assignee).performClick();
        pick(add, "Maria Lopez", true);
        add.findViewById(R.id.add_ticket_watchers).performClick();
        pick(add, "Tom Baker", false);
        ((EditText) add.findViewById(R.id.add_ticket_content)).setText("Better coffee at breakfast.");
        Host.show(add, "tickets-1-add");
        assertEquals("Assignee: Maria Lopez", text(add, R.id.add_ticket_assignee));
        assertEquals("Watchers: Tom Baker", text(add, R.id.add_ticket_watchers));
        add.findViewById(R.id.add_ticket_submit).performClick();
        back(add, home);
        Host.waitFor("the ticket mark", () -> row(reviews, "Comfortable stay").findViewById(R.id.image_view_ticket).getVisibility() == View.VISIBLE);

        Host.menu(home, "Created by Me");
        ListView created = tickets(home, "Created by Me");
        Host.show(home, "tickets-2-created");
        assertEquals(Arrays.asList("Comfortable stay", "Maria Lopez"), texts(row(created, "Comfortable stay"),
                R.id.ticket_title, R.id.ticket_assigned));

        Host.menu(home, home.getString(R.string.left_navigation_logout));
        Host.waitFor("the logout question", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Auth0LoginActivity login = Host.follow(home, Auth0LoginActivity.class);
        login.findViewById(R.id.buttonAuthLogin).performClick();
        HomeActivity maria = Host.hostedLogin(login, "maria.lopez@calvinor.test", "maria1234");
        Host.menu(maria, "My Open Tickets");
        ListView assigned = tickets(maria, "My Open Tickets");
        assigned.performItemClick(row(assigned, "Comfortable stay"), assigned.getPositionForView(row(assigned, "Comfortable stay")), 0);
        TicketDetailActivity detail = Host.follow(maria, TicketDetailActivity.class);
        Host.show(detail, "tickets-3-assignee-detail");
        assertTrue(Host.visibleTexts(detail).containsAll(Arrays.asList("Comfortable stay", "Assignee: Maria Lopez",
                "Watchers: Tom Baker", "Better coffee at breakfast.")));
    }

    /** Job 19 from a mention's detail: once its ticket is made, the add-ticket button is off (ui.md §3a-6). */
    @Test
    public void ticketFromMentionTurnsItsButtonOff() throws Exception {
        HomeActivity home = Host.signIn("tom.baker@calvinor.test", "tom1234");
        StickyListHeadersListView mentions = SocialMediaTest.searchGroup(home, "Harbor View Hotel", "San Diego waterfront");
        Host.waitFor("the mention", () -> row(mentions.getWrappedList(), "Harbor walk") != null);
        View row = row(mentions.getWrappedList(), "Harbor walk");
        mentions.getWrappedList().performItemClick(row, mentions.getWrappedList().getPositionForView(row), 0);
        SocialMediaDetailActivity detail = Host.follow(home, SocialMediaDetailActivity.class);
        View addTicket = detail.findViewById(R.id.image_button_tap_add_ticked);
        assertTrue(addTicket.isEnabled());
        addTicket.performClick();
        AddTicketActivity add = Host.follow(detail, AddTicketActivity.class);
        assertEquals("Harbor walk", text(add, R.id.add_ticket_subject));
        // Done before the users have loaded keeps the watchers as they were.
        add.findViewById(R.id.add_ticket_watchers).performClick();
        AddTicketUsersActivity users = Host.follow(add, AddTicketUsersActivity.class);
        users.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        back(users, add);
        assertEquals("Watchers: none", text(add, R.id.add_ticket_watchers));
        add.findViewById(R.id.add_ticket_submit).performClick();
        back(add, detail);
        Host.show(detail, "tickets-7-mention");
        assertFalse(addTicket.isEnabled());
    }

    /** Job 20: the five lists as the stand-in filters them, the sort dialog, pull to refresh and the menu's counts. */
    @Test
    public void ticketListsFilterSortRefreshAndCount() throws Exception {
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        list(home, 1);
        String[][] lists = {
                {"My Open Tickets", "Slow check-in tweet"},
                {"Watching", "Dirty bathroom complaint on TripAdvisor"},
                {"Created by Me", "Dirty bathroom complaint on TripAdvisor"},
                {"All Open Tickets", "Slow check-in tweet", "Lobby lights flicker", "Dirty bathroom complaint on TripAdvisor"},
                {"All Tickets", "Slow check-in tweet", "Lobby lights flicker", "Dirty bathroom complaint on TripAdvisor", "Smoke smell in room"}};
        ListView tickets = null;
        for (String[] l : lists) {
            Host.menu(home, l[0]);
            tickets = tickets(home, l[0]);
            assertEquals(l[0], Arrays.asList(l).subList(1, l.length), column(tickets, R.id.ticket_title));
        }
        assertEquals(Arrays.asList("Dana Demo", "", "Maria Lopez", "Dana Demo"), column(tickets, R.id.ticket_assigned));
        TicketsListFragment fragment = (TicketsListFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort));
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.date_created_old_first).performClick();
        Host.waitFor("the sorted list", () -> true);
        Host.show(home, "tickets-4-sorted");
        assertEquals(Arrays.asList("Smoke smell in room", "Dirty bathroom complaint on TripAdvisor", "Lobby lights flicker",
                "Slow check-in tweet"), column(tickets, R.id.ticket_title));
        assertEquals(Arrays.asList("Dana Demo", "Maria Lopez", "", "Dana Demo"), column(tickets, R.id.ticket_assigned));

        Host.menu(home, "My Open Tickets");
        ListView mine = tickets(home, "My Open Tickets");
        post("maria.lopez@calvinor.test:maria1234", "reviews/103/tickets", "{\"subject\":\"Noise from the bar\",\"assignee\":\"demo@calvinor.test\"}");
        pull((PullToRefreshListView) home.findViewById(R.id.list));
        Host.waitFor("the refreshed list", () -> ((PullToRefreshListView) home.findViewById(R.id.list)).getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Noise from the bar", "Slow check-in tweet"), column(mine, R.id.ticket_title));
        Host.show(home, "tickets-5-refreshed");
        assertEquals(Arrays.asList("My Open Tickets", "2"), menuRow(home, "My Open Tickets"));
        assertEquals(Arrays.asList("All Tickets", "4"), menuRow(home, "All Tickets"));
    }

    /** Job 21: a ticket's detail from a list, with its activity. */
    @Test
    public void ticketDetailShowsItsActivity() throws Exception {
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        list(home, 1);
        Host.menu(home, "Watching");
        ListView watching = tickets(home, "Watching");
        watching.performItemClick(row(watching, "#1001"), watching.getPositionForView(row(watching, "#1001")), 0);
        TicketDetailActivity detail = Host.follow(home, TicketDetailActivity.class);
        Host.show(detail, "tickets-6-detail");
        List<String> texts = Host.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("#1001", "Dirty bathroom complaint on TripAdvisor", "Open",
                "Harbor View Hotel", "Assignee: Maria Lopez", "Watchers: Dana Demo, Tom Baker")));
        ViewGroup activity = (ViewGroup) detail.findViewById(R.id.ticket_detail_activity_list);
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < activity.getChildCount(); i++) {
            notes.addAll(texts(activity.getChildAt(i), R.id.ticket_activity_name, R.id.ticket_activity_detail));
        }
        assertEquals(Arrays.asList("Dana Demo", "Ticket created", "Dana Demo", "Guest reported a dirty bathroom and a broken shower, follow up with housekeeping.",
                "Maria Lopez", "Housekeeping checked room 412, shower repaired."), notes);
    }

    // ---- the user's hands

    /** The list of the screen (pull-to-refresh), once it shows more than min rows. */
    static ListView list(final Activity activity, final int min) {
        final ListView[] l = new ListView[1];
        Host.waitFor("a list of more than " + min, () -> {
            PullToRefreshListView p = (PullToRefreshListView) activity.findViewById(R.id.list);
            l[0] = p == null ? null : p.getRefreshableView();
            return l[0] != null && p.getAdapter() != null && p.getAdapter().getCount() > min && l[0].getChildCount() > min;
        });
        return l[0];
    }

    /** The list of tickets the menu entry opened, once it shows them. */
    static ListView tickets(final HomeActivity home, final String name) {
        final ListView[] l = new ListView[1];
        Host.waitFor("the tickets of " + name, () -> {
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper);
            if (!(f instanceof TicketsListFragment) || f.getView() == null || !name.equals(f.getArguments().getString(Intent.EXTRA_TITLE))) {
                return false;
            }
            PullToRefreshListView p = (PullToRefreshListView) f.getView().findViewById(R.id.list);
            l[0] = p.getRefreshableView();
            return p.getAdapter().getCount() > 0 && l[0].getChildCount() > p.getAdapter().getCount();
        });
        return l[0];
    }

    /** The texts of the menu's row that shows the label, as the menu draws it now. */
    static List<String> menuRow(HomeActivity home, String label) {
        ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.left_menu);
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < menu.getExpandableListAdapter().getChildrenCount(g); c++) {
                List<String> texts = texts(menu.getExpandableListAdapter().getChildView(g, c, false, null, menu));
                if (texts.contains(label)) {
                    return texts;
                }
            }
        }
        return null;
    }

    /** In the users screen AddTicketActivity opened: taps the user, and Done when several may be picked. */
    static void pick(AddTicketActivity add, String name, boolean single) {
        AddTicketUsersActivity users = Host.follow(add, AddTicketUsersActivity.class);
        ListView list = (ListView) users.findViewById(R.id.list_view);
        Host.waitFor("the users", () -> row(list, name) != null);
        row(list, name).findViewById(R.id.select_btn).performClick();
        if (!single) {
            users.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        }
        back(users, add);
    }

    /** Once the activity has finished, hands its result to the one that started it, as Android does. */
    static void back(final Activity from, Activity to) {
        Host.waitFor(from.getClass().getSimpleName() + " to finish", from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Host.waitFor("the result", () -> true);
    }

    /** Pulls the list down past the refresh distance and lets go. */
    static void pull(PullToRefreshListView view) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = 10 + 200 * view.getResources().getDisplayMetrics().density;
        for (float[] e : new float[][] {{0, 10}, {2, 40}, {2, y}, {1, y}}) {
            android.view.MotionEvent m = android.view.MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0);
            view.dispatchTouchEvent(m);
            m.recycle();
        }
    }

    static void post(String credentials, String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:" + Host.PORT + "/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        assertEquals(201, c.getResponseCode());
    }

    /** The visible row of the list that shows the text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The text of one view in each visible row of the list's adapter. */
    static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    static List<String> texts(View row, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
