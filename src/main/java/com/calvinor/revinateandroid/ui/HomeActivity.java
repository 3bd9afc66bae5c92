/*
 * Hosts the main screen: a content frame under the toolbar and a left SlidingMenu. onCreate counts
 * the login, syncs state and fills the language table, then chains two requests: properties first,
 * then groups, whose listener calls onAccountsLoaded once both lists are set, even as empty lists
 * after failures. onAccountsLoaded picks the active property or group and opens its feedback list.
 * Menu entries call back through the FragmentClickListener methods, most of which go through
 * showContent to replace the content fragment and close the menu. mHotelList, mGroupList and
 * mHeaderTitle are shared state that setMenuLists uses each time it builds a new left menu.
 */
package com.calvinor.revinateandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.BaseHotelGroup;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.bo.Hotel;
import com.calvinor.revinateandroid.bo.Language;
import com.calvinor.revinateandroid.bo.Review;
import com.calvinor.revinateandroid.bo.SearchFolders;
import com.calvinor.revinateandroid.bo.Snapshot;
import com.calvinor.revinateandroid.bo.SocialMediaAccount;
import com.calvinor.revinateandroid.bo.Ticket;
import com.calvinor.revinateandroid.bo.User;
import com.calvinor.revinateandroid.bo.UserGroup;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.FragmentClickListener;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.SocialMediaAccountUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Main screen: the content frame under the toolbar and the left menu in a SlidingMenu. It loads the
 * user's properties and groups, opens the reviews of the active one and swaps the content when a
 * menu entry is picked.
 */
public class HomeActivity extends BaseFragmentActivity implements FragmentClickListener,
        BaseHotelMenuFragment.CoachMarkCommunicator {

    /**
     * Request codes that onActivityResult uses to tell the property search apart from the About
     * screen.
     */
    private static final int SEARCH_PROPERTY_REQUEST = 104;
    private static final int ABOUT_REQUEST = 105;
    /**
     * changeHeaderTitle finds the menu by this tag, so it must match the tag used in setMenuLists.
     */
    private static final String LEFT_MENU_TAG = "left_menu";

    /**
     * Languages by Google translate code, used to name a survey's language.
     */
    public static List<Language> languages;

    private SlidingMenu mSlidingMenu;
    /**
     * Null until setMenuLists first runs, so every caller checks it; after that it points at the
     * newest left menu.
     */
    private ChangeMenuItem mChangeMenuItem;
    private CalvinorAppPreferences mPreferences;
    /**
     * Set by HotelNetworkListener before the groups are requested, as an empty list if the request
     * fails.
     */
    private List<Hotel> mHotelList;
    private List<UserGroup> mGroupList;
    /**
     * Kept so a rebuilt left menu starts with the current header.
     */
    private String mHeaderTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        // SLIDING_CONTENT slides only the content area and leaves the window decor in place.
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mSlidingMenu.setMenu(R.layout.activity_home_menu);

        mPreferences = CalvinorApplication.getPreferences();
        User user = mPreferences.getCurrentUser();
        // Counts once per activity creation, then the sync persists the new count.
        user.incLoginCounter();
        CalvinorApplication.getState().sync();
        loadLanguages(user);
        CalvinorApi.getDateFilters(this);
        // The menu needs both lists, so the first reviews open once the groups have come back too.
        CalvinorApi.getJsonListRequest(EndPointBuilder.getPropertiesGroup(user.getHotels()), Hotel.class,
                new HotelNetworkListener());
    }

    /**
     * Fills the static table once per process from the ISO language codes, naming each language in
     * itself and in English, with the code as the translate name. The user's language then matches
     * either the code or the English name, case-insensitively, and the first match wins: "fr" and
     * "French" both select the same entry. With no match the user's current language is left as it
     * was.
     */
    private static void loadLanguages(User user) {
        if (languages == null) {
            languages = new ArrayList<>();
            for (String code : Locale.getISOLanguages()) {
                Locale locale = new Locale(code);
                Language language = new Language();
                language.setName(locale.getDisplayLanguage(locale));
                language.setEnglishName(locale.getDisplayLanguage(Locale.ENGLISH));
                language.setGoogleTranslateName(code);
                languages.add(language);
            }
        }
        for (Language language : languages) {
            if (language.getGoogleTranslateName().equalsIgnoreCase(user.getLanguage())
                    || language.getEnglishName().equalsIgnoreCase(user.getLanguage())) {
                user.setCurrentLanguage(language);
                break;
            }
        }
    }

    private void onAccountsLoaded() {
        // The groups response can arrive after the user has left the screen.
        if (isFinishing()) {
            return;
        }
        CalvinorApplication application = CalvinorApplication.getInstance();
        BaseHotelGroup activeItem = application.getCurrentActiveItem();
        // An active item that is already set is kept; otherwise the first property is used, then
        // the first group, and with neither nothing opens.
        if (activeItem == null) {
            if (!mHotelList.isEmpty()) {
                activeItem = mHotelList.get(0);
            } else if (!mGroupList.isEmpty()) {
                // A group heads the menu with its display name, as the group's "all" entry does.
                activeItem = mGroupList.get(0);
                activeItem.setHeaderTitle(activeItem.getDisplayName());
            } else {
                LogIt.e(HomeActivity.class, "Can't open reviews, the user has no properties and no groups");
                return;
            }
            application.setCurrentActiveItem(activeItem);
        }
        // Without anything to switch to, or once the user has seen it, the accounts coach mark is done.
        String email = mPreferences.getCurrentUser().getEmail();
        // The accounts coach mark counts as seen if this user has already seen it, or if there is
        // nothing to switch to: at most one property and no groups.
        if (CalvinorApplication.getCoachMarkPreference().isCaseSelectAccount(email)
                || (mHotelList.size() <= 1 && mGroupList.isEmpty())) {
            application.setHasSeenShowCaseAccounts(true);
        }
        loadSocialMediaAccount(activeItem.getSocialMediaAccounts());
        // A property is titled by its name, a group by its header title.
        openReviews(activeItem.getReviews(), activeItem.isHotel() ? activeItem.getName() : activeItem.getHeaderTitle());
    }

    /**
     * Opens the "All feedback" list of the active property or group and rebuilds the menu for it.
     */
    private void openReviews(String endPoint, String headerTitle) {
        mHeaderTitle = headerTitle;
        // Menu position 0 and review type 1 open the All feedback list itself, not Saved.
        showContent(ReviewFragment.newInstance(endPoint, headerTitle, 0, true, false, 1),
                getString(R.string.all_feedback));
        changeActionbarSubTitle(headerTitle);
    }

    private void showContent(Fragment fragment, String title) {
        // commitAllowingStateLoss lets this run from network callbacks after the state is saved,
        // at the cost of losing the swap if the activity is then recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_wrapper, fragment)
                .commitAllowingStateLoss();
        changeActionbarTitle(title);
        // Posted, so a menu fragment that is being popped drops its slide menu listeners first.
        findViewById(R.id.toolbar).post(new Runnable() {
            @Override
            public void run() {
                mSlidingMenu.showContent();
            }
        });
    }

    private Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button toggles the menu instead of navigating up.
            mSlidingMenu.toggle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open show case first, then an open menu when no sub menu is stacked; only
        // then does the default handling run.
        Fragment content = getContentFragment();
        if (content instanceof BaseReviewFragment && ((BaseReviewFragment) content).isShowingCase()) {
            ((BaseReviewFragment) content).closeShowCase();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else {
            // Pops the sub menus the left menu put on the back stack, or leaves the screen.
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored.
        if (requestCode == SEARCH_PROPERTY_REQUEST && resultCode == RESULT_OK && data != null) {
            // SearchPropertyActivity has already made the picked hotel the active item.
            loadSocialMediaAccount(data.getStringExtra("extra_social_ulr"));
            // Clears every stacked sub menu, so the menu starts again from its top level for the
            // new property.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            onItemClick(data.getStringExtra("review_url"), data.getStringExtra("page_title"),
                    data.getStringExtra("header_title"));
        } else if (requestCode == ABOUT_REQUEST && mChangeMenuItem != null) {
            mChangeMenuItem.updateSelectPosition();
        }
    }

    @Override
    public void onItemClick(String endPoint, String pageTitle, String headerTitle) {
        // Picking any entry counts as having seen the accounts coach mark and enables the menu's
        // list.
        CalvinorApplication.getInstance().setHasSeenShowCaseAccounts(true);
        if (mChangeMenuItem != null) {
            mChangeMenuItem.setEnableListView(true);
        }
        openReviews(endPoint, headerTitle);
    }

    @Override
    public void changeActionbarTitle(String fragmentTitle) {
        setTitle(fragmentTitle);
    }

    @Override
    public void changeActionbarSubTitle(String subTitle) {
        getSupportActionBar().setSubtitle(subTitle);
    }

    @Override
    public boolean isSlideMenuOpened() {
        return mSlidingMenu.isMenuShowing();
    }

    @Override
    public SlidingMenu getSlideMenu() {
        return mSlidingMenu;
    }

    @Override
    public void loadSocialMediaAccount(String account) {
        // Null or empty clears the stored accounts instead of making a request.
        if (TextUtils.isEmpty(account)) {
            SocialMediaAccountUtil.setSocialAccountList(null);
        } else {
            CalvinorApi.getJsonListRequest(account, SocialMediaAccount.class, new SocialMediaAccountListener());
        }
    }

    @Override
    public void openSocialMediaFragment(String endPoint, String title, boolean isSavedList) {
        showContent(SocialMediaFragment.newInstance(endPoint, title, isSavedList), title);
    }

    @Override
    public void openTicketFragment(String endPoint, String title, TicketsListFragment.TicketType ticketType) {
        showContent(TicketsListFragment.newInstance(endPoint, title, ticketType), title);
    }

    @Override
    public void openFullScreenFragment(List<Hotel> hotelList, String hotelsEndPoint) {
        Intent intent = new Intent(this, SearchPropertyActivity.class);
        if (hotelList != null) {
            try {
                // The hotels are serialized to JSON bytes with the shared mapper; if that fails,
                // the search screen does not open.
                intent.putExtra("list", CalvinorApplication.getObjectMapper().writeValueAsBytes(hotelList));
            } catch (JsonProcessingException e) {
                LogIt.e(HomeActivity.class, e, e.getMessage());
                return;
            }
        } else {
            // Without a list the caller passes the hotels endpoint.
            intent.putExtra("endpoint", hotelsEndPoint);
        }
        startActivityForResult(intent, SEARCH_PROPERTY_REQUEST);
    }

    @Override
    public void openReviewFragment(String endPoint, String hotelName, String title, int childPosition, String subtitle,
                                   int reviewType) {
        // The menu position is the child position and the review type comes last. Position 1 is the
        // Saved list only in the All feedback group (type 1).
        int menuPosition = reviewType == 1 ? childPosition : 0;
        showContent(ReviewFragment.newInstance(endPoint, title, menuPosition, false, false, reviewType), title);
        changeActionbarSubTitle(subtitle);
    }

    @Override
    public void openSnapshotFragment(List<Snapshot> snapshots, int selectedIndex) {
        // The list must hold selectedIndex, since the title comes from that snapshot.
        SnapshotWrapperFragment fragment = SnapshotWrapperFragment.newInstance(selectedIndex);
        fragment.setSnapshotList(snapshots);
        showContent(fragment, snapshots.get(selectedIndex).getDisplayName());
    }

    @Override
    public void openAboutFragment() {
        startActivityForResult(new Intent(this, AboutActivity.class), ABOUT_REQUEST);
    }

    @Override
    public void openStaticOptionFragment(String title, EndPointBuilder.UrlStaticOption staticOption) {
        showContent(CalvinorStaticOptionFragment.newInstance(staticOption), title);
    }

    @Override
    public void changeHeaderTitle(String headerTitle) {
        // Stored even when no menu exists yet, so the next setMenuLists uses it.
        mHeaderTitle = headerTitle;
        Fragment menu = getSupportFragmentManager().findFragmentByTag(LEFT_MENU_TAG);
        if (menu instanceof LeftMenuFragment) {
            ((LeftMenuFragment) menu).setHeaderTitle(headerTitle);
        }
    }

    @Override
    public void setMenuLists(List<SearchFolders> searchFolders, List<Review> allFeedbackList,
                             List<Snapshot> snapshotList, List<Review> surveysList,
                             List<Review> reviewList, List<Ticket> ticketList) {
        // The menu builds its lists only when its view is created, so a new one replaces the old.
        LeftMenuFragment menu = LeftMenuFragment.createInstance(true);
        menu.setHotelAndGroups(mHotelList, mGroupList);
        menu.setMenuLists(searchFolders, allFeedbackList, snapshotList, surveysList,
                reviewList, ticketList);
        menu.setHeaderTitle(mHeaderTitle);
        // Later selection updates go to this newest menu.
        mChangeMenuItem = menu;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_menu_container, menu, LEFT_MENU_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void closeShowCase() {
        Fragment content = getContentFragment();
        if (content instanceof BaseReviewFragment) {
            ((BaseReviewFragment) content).closeShowCase();
        }
    }

    @Override
    public void changeCurrentSnapshotSelected(int snapshotSelected) {
        if (mChangeMenuItem != null) {
            mChangeMenuItem.changeCurrentSnapshotSelected(snapshotSelected);
        }
    }

    @Override
    public void hideShadow() {
        Fragment content = getContentFragment();
        // Coach-mark calls reach the content only when it implements the communicator and has a
        // view.
        if (content instanceof BaseHotelMenuFragment.CoachMarkCommunicator && content.getView() != null) {
            ((BaseHotelMenuFragment.CoachMarkCommunicator) content).hideShadow();
        }
    }

    @Override
    public void showShadow() {
        Fragment content = getContentFragment();
        if (content instanceof BaseHotelMenuFragment.CoachMarkCommunicator && content.getView() != null) {
            ((BaseHotelMenuFragment.CoachMarkCommunicator) content).showShadow();
        }
    }

    /**
     * Implemented by the left menu, which the activity tells about selection changes.
     */
    public interface ChangeMenuItem {
        void changeCurrentSnapshotSelected(int position);

        void updateSelectPosition();

        void setEnableListView(boolean isEnable);
    }

    /**
     * Shared by the listeners below so each handles an auth failure and a forced update the same
     * way.
     */
    private abstract class HomeNetworkListener<T> extends BaseNetworkListener<T> {
        @Override
        public void displayAuthorizationFailDialog() {
            DialogUtil.showAuthFailedDialog(HomeActivity.this);
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }
    }

    private class HotelNetworkListener extends HomeNetworkListener<List<Hotel>> {
        @Override
        public void onResponse(List<Hotel> response) {
            super.onResponse(response);
            onHotels(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // A failed request counts as no properties, so the groups are still fetched and the
            // screen can open.
            onHotels(new ArrayList<Hotel>());
        }

        private void onHotels(List<Hotel> hotels) {
            mHotelList = hotels;
            // Groups are requested only once the properties are in, so onAccountsLoaded always
            // sees both lists set.
            CalvinorApi.getJsonListRequest(mPreferences.getCurrentUser().getGroups(), UserGroup.class,
                    new GroupNetworkListener());
        }
    }

    private class GroupNetworkListener extends HomeNetworkListener<List<UserGroup>> {
        @Override
        public void onResponse(List<UserGroup> response) {
            super.onResponse(response);
            mGroupList = response;
            onAccountsLoaded();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // Same as for properties: failure means no groups, and loading goes on.
            mGroupList = new ArrayList<>();
            onAccountsLoaded();
        }
    }

    private class SocialMediaAccountListener extends HomeNetworkListener<List<SocialMediaAccount>> {
        @Override
        public void onResponse(List<SocialMediaAccount> response) {
            super.onResponse(response);
            // Replaces the stored accounts with those of the property or group just loaded.
            SocialMediaAccountUtil.setSocialAccountList(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // An account whose list can't be read keeps no accounts of the previous one.
            SocialMediaAccountUtil.setSocialAccountList(null);
        }
    }
}
