/*
 * Robolectric tests drive a signed-in HomeActivity through its slide-out left menu: reading its
 * entries and badges, switching property or group, searching a property, and checking the menu's
 * scheduled polls. Each test resets the server, signs in through Host, waits for the UI to reach a
 * state and then asserts on it. Shared helpers do the work: openMenu and switcher wait for a menu
 * adapter, tap and tapRow find a view by its exact visible text and click it, and menuText
 * flattens an ExpandableListView into one comparable string.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.Host;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.Hotel;
import com.calvinor.revinateandroid.bo.ReviewBadge;
import com.calvinor.revinateandroid.bo.User;
import com.calvinor.revinateandroid.bo.UserGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5 and 6: Home's left menu with its badges, switching property or group, searching a property. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Before
    public void server() {
        // Each test starts from the server's initial data, so settings such as setViewType made by
        // one test do not leak into the next.
        Host.server().reset();
    }

    /** Job 4: the left menu lists the account's entries; their unread badges are the stand-in's counts since the last visit. */
    @Test
    public void menuListsTheEntriesWithUnreadBadges() throws Exception {
        HomeActivity home = Host.signIn("tom.baker@calvinor.test", "tom1234");
        final ExpandableListView menu = openMenu(home);
        assertTrue(menu.isEnabled());
        String entries = "Snapshot: Overview, Reviews, Sentiment, Engagement; All Feedback: All 15, Saved 2; Social Mentions: "
                + "[Harbor View Hotel: Brand mentions, San Diego waterfront], Saved Mentions; Reviews: All 15, Not Responded To 14, "
                + "Negative Reviews 4, Positive Reviews 10; Surveys: All 5, In-Stay 2, Post-Stay 3, Promoter 2, Passive 2, "
                + "Detractor 1, Not Responded To 5; Tickets: My Open Tickets, Watching, Created by Me, All Open Tickets, "
                + "All Tickets; : Help, Feedback, Terms of Service, Privacy Policy, About, Log Out";
        // Digits after a space are stripped from both sides, so the entries are checked no matter
        // what the badges show at sign-in; for example "All 15" and "All 3" both become "All".
        assertEquals(entries.replaceAll(" \\d+", ""), menuText(menu).replaceAll(" \\d+", ""));
        // Two months later the user comes back to the app: each badge counts what came in since the last visit.
        for (ReviewBadge badge : CalvinorApplication.getBadgeCountPreference().getReviewBadgeMap().values()) {
            // 60 * 86400000L is sixty days in milliseconds, 5,184,000,000; the L keeps the product
            // in long arithmetic, since it is past the int range.
            badge.setTimeStamp(new Date(System.currentTimeMillis() - 60 * 86400000L));
        }
        Host.leaveAndReturn(home);
        // After the return the badges count again, so this time the full text, counts included,
        // must match.
        waitForMenu(menu, entries);
        tapRow(home, "Reviews");
        tapRow(home, "Negative Reviews");
        waitForText(home, "Noisy at night");
        assertEquals("Negative Reviews", home.getTitle());
        assertEquals("Harbor View Hotel", home.getSupportActionBar().getSubtitle());
        Host.show(home, "home-negative-reviews");
        // Once the Negative Reviews view has been opened, only its badge goes away and the other
        // counts stay.
        waitForMenu(menu, entries.replace("Negative Reviews 4", "Negative Reviews"));
    }

    /** Job 4: when the "All" view is not a survey view, the Surveys group still lists the promoter, passive and detractor views. */
    @Test
    public void scoreViewsWithoutASurveyAllView() throws Exception {
        Host.server().setViewType("all", "review");
        HomeActivity home = Host.signIn("tom.baker@calvinor.test", "tom1234");
        String menu = menuText(openMenu(home));
        // The menu text is the assertion message, so a failure shows what the Surveys group listed
        // instead.
        assertTrue(menu, menu.replaceAll(" \\d+", "").contains("; Surveys: Promoter, In-Stay, Post-Stay, Passive, Detractor, Not Responded To;"));
    }

    /** Job 5: the locked property tells why; another property, then a group's properties, reload the reviews and the menu. */
    @Test
    public void switchingPropertyOrGroupReloadsAndLockedPropertyTellsWhy() throws Exception {
        final HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        // Before the user has chosen an account, the menu list is disabled and so takes no taps.
        assertFalse("the menu waits for a first account choice", openMenu(home).isEnabled());
        assertEquals("My Groups: Coast and Mountain Calvinor Group 2; My Properties: Harbor View Hotel, Mountain Lodge Resort, "
                + "Airport Inn Express", menuText(switcher(home)));
        assertTrue(Host.visibleTexts(home).contains(home.getString(R.string.show_case_select_account)));
        tap(home, "OK");
        // The lock comes with the property's features, which may answer after the list is shown.
        ExpandableListAdapter properties = ((ExpandableListView) home.findViewById(R.id.left_menu)).getExpandableListAdapter();
        // Child (1, 2) is the third entry of the second group, Airport Inn Express under My
        // Properties.
        Host.waitFor("the lock of Airport Inn Express", () -> ((Hotel) properties.getChild(1, 2)).isLocked());
        tapRow(home, "Airport Inn Express");
        View locked = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(locked).contains("The subscription of Airport Inn Express has expired. Please contact billing to unlock it."));
        tap(locked, "Contact");
        // The dialog's Contact button starts an intent whose data is the billing mailto address.
        assertEquals("mailto:billing@vendor.example", Host.next(home).getData().toString());

        tapRow(home, "Mountain Lodge Resort");
        waitForText(home, "Mountain paradise");
        // Choosing an unlocked property closes the slide menu and makes it the action bar's
        // subtitle.
        assertFalse(home.getSlideMenu().isMenuShowing());
        assertEquals("Mountain Lodge Resort", home.getSupportActionBar().getSubtitle());
        assertTrue(openMenu(home).isEnabled());
        assertEquals("Mountain Lodge Resort", ((TextView) home.findViewById(R.id.header_title)).getText().toString());

        switcher(home);
        tapRow(home, "Coast and Mountain");
        // Both checks are needed: the container first switches to HotelsByGroupFragment, and the
        // list gets its adapter only later.
        Host.waitFor("the group's properties", () -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_menu_container)
                instanceof HotelsByGroupFragment && ((ExpandableListView) home.findViewById(R.id.left_menu)).getExpandableListAdapter() != null);
        assertEquals("My Properties: All Properties, Harbor View Hotel, Mountain Lodge Resort", menuText((ExpandableListView) home.findViewById(R.id.left_menu)));
        tapRow(home, "All Properties");
        // Choosing All Properties loads the group's data; this text appears only once that data is
        // shown.
        waitForText(home, "26");
        assertFalse(home.getSlideMenu().isMenuShowing());
        Host.waitFor("the group's menu", () -> "Coast & Mountain Collection".equals(((TextView) home.findViewById(R.id.header_title)).getText().toString()));
        assertEquals("Coast & Mountain Collection", home.getSupportActionBar().getSubtitle());
    }

    /** Job 5: a failed groups list still shows the properties; a group whose property list is empty still shows its menu. */
    @Test
    public void switcherShowsItsMenusWithoutGroupsOrWithoutProperties() throws Exception {
        final HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        openMenu(home);
        User user = CalvinorApplication.getPreferences().getCurrentUser();
        String groups = user.getGroups();
        user.setGroups(groups.replace("/groups", "/teams")); // a list the server does not have: 404
        // With the groups list unavailable, the groups section has no children, which menuText
        // renders as "My Groups:" with nothing after the colon.
        assertEquals("My Groups:; My Properties: Harbor View Hotel, Mountain Lodge Resort, Airport Inn Express", menuText(switcher(home)));
        tap(home, "OK");
        tapRow(home, "Mountain Lodge Resort");
        waitForText(home, "Mountain paradise");

        // The groups URL is restored so the next switcher lists the group again.
        user.setGroups(groups);
        openMenu(home);
        // Child (0, 0) is the first group under My Groups.
        UserGroup group = (UserGroup) switcher(home).getExpandableListAdapter().getChild(0, 0);
        group.setHotels(group.getHotels() + "?page=1"); // past its last page: no properties
        tapRow(home, "Coast and Mountain");
        Host.waitFor("the group's menu", () -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_menu_container)
                instanceof HotelsByGroupFragment && ((ExpandableListView) home.findViewById(R.id.left_menu)).getExpandableListAdapter() != null);
        // With an empty property list, the group menu still offers its All Properties entry.
        assertEquals("My Properties: All Properties", menuText((ExpandableListView) home.findViewById(R.id.left_menu)));
    }

    /** Job 6: typing part of a property's name finds it; choosing it switches to it. */
    @Test
    public void searchingAPropertyByPartOfItsNameSwitchesToIt() throws Exception {
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        openMenu(home);
        switcher(home);
        tap(home, "OK");
        home.findViewById(R.id.search_btn).performClick();
        // The search button starts SearchPropertyActivity, and the test continues on that
        // activity.
        SearchPropertyActivity search = Host.follow(home, SearchPropertyActivity.class);
        final ListView list = search.findViewById(R.id.search_list);
        Host.waitFor("the properties", () -> list.getAdapter() != null);
        ((EditText) search.findViewById(R.id.text_view_search)).setText("lodge");
        Host.waitFor("the search", () -> list.getAdapter().getCount() == 1);
        assertTrue(Host.visibleTexts(search).contains("Mountain Lodge Resort"));
        assertFalse(Host.visibleTexts(search).contains("Harbor View Hotel"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(search.isFinishing());
        // Robolectric does not carry the search's result back to Home by itself, so the test hands
        // over the result code and intent that the search set.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(),
                shadowOf(search).getResultIntent());
        waitForText(home, "Mountain paradise");
        assertFalse(home.getSlideMenu().isMenuShowing());
        assertEquals("Mountain Lodge Resort", home.getSupportActionBar().getSubtitle());
    }

    /** The ten-minute poll of views and search folders keeps the menu's groups as it built them (ui.md 3a-7, 3a-8). */
    @Test
    public void menuPollKeepsItsGroups() throws Exception {
        HomeActivity home = Host.signIn("tom.baker@calvinor.test", "tom1234");
        ExpandableListView menu = openMenu(home);
        String built = menuText(menu);
        final LeftMenuFragment left = (LeftMenuFragment) home.getSupportFragmentManager().findFragmentByTag("left_menu");
        // The current list objects are kept so the wait below can tell when a poll has replaced
        // them.
        final Object views = field(left, "mAllFeedbackList");
        final Object folders = field(left, "mSearchFolderList");
        // The queue is copied first so that running a task cannot change the collection being
        // looped over; running the tasks directly stands in for the ten-minute delay.
        for (Runnable poll : new ArrayList<>(((ScheduledThreadPoolExecutor) field(left, "mSchedulerMenu")).getQueue())) {
            poll.run(); // ten minutes have passed
        }
        // The poll is done only once both fields hold new objects.
        Host.waitFor("the poll", () -> field(left, "mAllFeedbackList") != views && field(left, "mSearchFolderList") != folders);
        // Even after the poll has rebuilt its data, the menu must read exactly as it was first
        // built.
        assertEquals(built, menuText(menu));
    }

    /** Back from the account switcher, the menu keeps its one pair of polls (ui.md 3a-7). */
    @Test
    public void menuPollsRunOnceAfterComingBackFromTheSwitcher() throws Exception {
        final HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        openMenu(home);
        final LeftMenuFragment left = (LeftMenuFragment) home.getSupportFragmentManager().findFragmentByTag("left_menu");
        // Two round trips through the switcher, so a poll scheduled again on each return would
        // show up as extra queued tasks.
        for (int i = 0; i < 2; i++) {
            switcher(home);
            home.onBackPressed();
            Host.waitFor("the menu", () -> left.isResumed() && left.getView() != null);
        }
        // Two queued tasks means one pair of polls, views and search folders, however often the
        // menu came back.
        assertEquals(2, ((ScheduledThreadPoolExecutor) field(left, "mSchedulerMenu")).getQueue().size());
    }

    /**
     * Reads a private field by reflection; getDeclaredField looks only at the object's own runtime
     * class, not at its superclasses, so the field must be declared there.
     */
    static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    static void waitForMenu(final ExpandableListView menu, final String expected) {
        try {
            // If the wait ends in an AssertionError, assertEquals repeats the comparison so the
            // failure reports the expected and the actual menu text.
            Host.waitFor("the menu", () -> expected.equals(menuText(menu)));
        } catch (AssertionError e) {
            assertEquals(expected, menuText(menu));
        }
    }

    /** Waits for the menu the first reviews build and for those reviews, and opens it with the toolbar's home button. */
    static ExpandableListView openMenu(final HomeActivity home) {
        // The menu is ready only when the list exists, the first reviews are shown and the list
        // has its adapter.
        Host.waitFor("the menu", () -> home.findViewById(R.id.left_menu) != null && Host.reviewsShown(home)
                && ((ExpandableListView) home.findViewById(R.id.left_menu)).getExpandableListAdapter() != null);
        // The home button is pressed only when the menu is closed, so openMenu also works when the
        // menu is already open.
        if (!home.getSlideMenu().isMenuShowing()) {
            home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        }
        assertTrue(home.getSlideMenu().isMenuShowing());
        return home.findViewById(R.id.left_menu);
    }

    /** Taps the menu's header (the active property) and waits for the properties and groups. */
    public static ExpandableListView switcher(final HomeActivity home) {
        home.findViewById(R.id.header_wrapper).performClick();
        Host.waitFor("the properties and groups", () -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_menu_container)
                instanceof PropertiesGroupsMenuFragment && ((ExpandableListView) home.findViewById(R.id.left_menu)).getExpandableListAdapter() != null);
        return home.findViewById(R.id.left_menu);
    }

    /** Taps the row of the open menu (main or sub menu) that shows the text. */
    public static void tapRow(HomeActivity home, String text) {
        assertTrue(home.getSlideMenu().isMenuShowing());
        ExpandableListView list = home.findViewById(R.id.left_menu);
        // A disabled list means the menu still waits for an account choice, so tapping it would be
        // meaningless.
        assertTrue("the menu list takes taps", list.isEnabled());
        for (int i = 0; i < list.getCount(); i++) {
            // The flat adapter builds a fresh row for position i; a row matches when one of its
            // visible TextViews shows exactly the text.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                Host.waitFor("the tap", () -> true);
                return;
            }
        }
        // The failure message includes the whole menu so the missing row can be compared with what
        // was there.
        throw new AssertionError("no row " + text + " in " + menuText(list));
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        // The first visible TextView in depth-first order whose text equals the given text is
        // clicked; partial matches do not count.
        for (TextView view : shown(root, new ArrayList<TextView>())) {
            if (text.equals(view.getText().toString())) {
                view.performClick();
                Host.waitFor("the tap", () -> true);
                return;
            }
        }
        throw new AssertionError("nothing shows " + text + ": " + texts(root));
    }

    static void waitForText(final Activity activity, final String text) {
        Host.waitFor(text, () -> Host.visibleTexts(activity).contains(text));
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView shown : shown(view, new ArrayList<TextView>())) {
            texts.add(shown.getText().toString());
        }
        return texts;
    }

    /**
     * Walks the view tree depth-first and collects TextViews with text; a view that is not VISIBLE
     * is skipped along with all its children, and empty TextViews are left out.
     */
    private static List<TextView> shown(View view, List<TextView> shown) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                shown.add((TextView) view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), shown);
            }
        }
        return shown;
    }

    /** The menu as the user reads it: "Group: entry badge, entry; ...", a nested list of search folders in brackets. */
    static String menuText(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A group header's visible texts are joined by spaces and followed by a colon; a
            // header with no text gives just ":", as in the last group "; : Help, ...".
            text.append(g > 0 ? "; " : "").append(TextUtils.join(" ", texts(adapter.getGroupView(g, true, null, list)))).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                // A child that is itself an ExpandableListView, such as a nested list of search
                // folders, is rendered recursively in brackets, for example "[Harbor View Hotel:
                // Brand mentions, San Diego waterfront]".
                text.append(c > 0 ? ", " : " ").append(row instanceof ExpandableListView ? "[" + menuText((ExpandableListView) row) + "]"
                        : TextUtils.join(" ", texts(row)));
            }
        }
        return text.toString();
    }
}
