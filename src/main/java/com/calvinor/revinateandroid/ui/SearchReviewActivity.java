/*
 * Hosts a SearchReviewFragment inside the home layout, with an up button in the toolbar. onCreate
 * reads the endpoint, query, review date filter and its display text, and the exact-match flag
 * from the intent. It then adds a fragment built from them to fragment_wrapper. Every
 * FragmentClickListener callback has an empty body, so any menu, title or navigation call the
 * fragment makes here changes nothing. getSlideMenu returns null and isSlideMenuOpened returns
 * false, so callers must cope with there being no sliding menu.
 */
package com.calvinor.revinateandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.Hotel;
import com.calvinor.revinateandroid.bo.Review;
import com.calvinor.revinateandroid.bo.SearchFolders;
import com.calvinor.revinateandroid.bo.Snapshot;
import com.calvinor.revinateandroid.bo.Ticket;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.util.FragmentClickListener;

import java.util.List;

public class SearchReviewActivity extends BaseFragmentActivity implements FragmentClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //setting up the back button
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // findViewById returns null when no view carries android.R.id.home, so the view is padded
        // only when it is present.
        View homeView = findViewById(android.R.id.home);
        if (homeView != null) {
            homeView.setPadding(0, 0, 8, 0);
        }

        Intent intent = getIntent();
        String endpoint = intent.getStringExtra("endpoint");
        String query = intent.getStringExtra("query");
        String dateFilterDisplay = intent.getStringExtra("review_date_filter_display");
        String dateFilter = intent.getStringExtra("review_date_filter");
        // Defaults to false when the caller leaves out "exact_match"; the string extras above are
        // null when they are missing.
        boolean isExactMatch = intent.getBooleanExtra("exact_match", false);


        SearchReviewFragment searchReviewFragment =
                SearchReviewFragment.newInstance(query, endpoint, dateFilter, dateFilterDisplay, isExactMatch);
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Added to fragment_wrapper rather than replacing anything there. commit schedules the
        // transaction, so the fragment attaches after onCreate returns rather than immediately.
        ft.add(R.id.fragment_wrapper, searchReviewFragment);
        ft.commit();
    }

    @Override
    public void setMenuLists(List<SearchFolders> searchFolders, List<Review> pinnedReviews, List<Snapshot> snapshots, List<Review> starredReviews, List<Review> reviewsList, List<Ticket> ticketLists) {

    }

    @Override
    public void changeHeaderTitle(String title) {

    }

    @Override
    public void openReviewFragment(String endPoint, String title, String filterTitle, int count, String isStarredMessage, int snapshotId) {

    }

    @Override
    public void openSnapshotFragment(List<Snapshot> snapshotList, int currentSnapshot) {

    }

    @Override
    public void openFullScreenFragment(List<Hotel> hotelList, String headerTitle) {

    }

    @Override
    public void onItemClick(String uri, String filterTitle, String filterDescription) {

    }

    @Override
    public void loadSocialMediaAccount(String endpoint) {

    }

    @Override
    public void openSocialMediaFragment(String endpoint, String filterTitle, boolean isScheduleList) {

    }

    @Override
    public void openAboutFragment() {

    }

    @Override
    public void openStaticOptionFragment(String url, EndPointBuilder.UrlStaticOption staticOption) {

    }

    @Override
    public void openTicketFragment(String endPoint, String headerTitle, TicketsListFragment.TicketType ticketType) {

    }

    @Override
    public void changeActionbarTitle(String actionbarTitle) {

    }

    @Override
    public void changeActionbarSubTitle(String actionbarSubTitle) {

    }

    @Override
    public void changeCurrentSnapshotSelected(int currentSnapshotSelected) {

    }

    @Override
    public SlidingMenu getSlideMenu() {
        // Returns null instead of a menu, so any caller of getSlideMenu on this activity must
        // check for null.
        return null;
    }

    @Override
    public boolean isSlideMenuOpened() {
        // Always reported as closed, since this activity has no sliding menu.
        return false;
    }

    @Override
    public void closeShowCase() {

    }
}
