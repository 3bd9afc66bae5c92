package com.calvinor.revinateandroid.util;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.calvinor.revinateandroid.bo.Hotel;
import com.calvinor.revinateandroid.bo.Review;
import com.calvinor.revinateandroid.bo.SearchFolders;
import com.calvinor.revinateandroid.bo.Snapshot;
import com.calvinor.revinateandroid.bo.Ticket;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.ui.TicketsListFragment;

import java.util.List;

/**
 * Interface class to handle the fragment click listeners implemented inside the child fragments 
 *
 */
public interface FragmentClickListener {

    /**
     * Call back function to listen to slide menu entry click.
     *
     * @param key
     * @param id
     * @param entryType
     */
    void onItemClick(String key, String id, String entryType);

    /**
     * Replace the title of the fragment.
     *
     * @param fragmentTitle
     */
    void changeActionbarTitle(String fragmentTitle);

    /**
     * Changes the subtitle of the action bar.
     *
     * @param subTitle
     */
    void changeActionbarSubTitle(String subTitle);

    /**
     * Returns whether the slide menu is opened.
     *
     * @return
     */
    boolean isSlideMenuOpened();
    /**
     * Returns sliding menu object
     * @return
     */
    SlidingMenu getSlideMenu();
    /**
     * Loads the given social media account.
     * @param account
     *            Account which user selected.
     */
    void loadSocialMediaAccount(String account);

    /**
     * This method will load website to the view for the given title.
     *
     * @param title
     * @param websiteUrl
     */
    public void openSocialMediaFragment(String title, String websiteUrl, boolean isCloseImageRequired);

    /**
     * This method will open ticket list page based on ticket type
     * @param type Type of the ticket
     * @param id Id of the ticket 
     * @param ticketType Type of the enum ticket
     */
    void openTicketFragment(String type, String id, TicketsListFragment.TicketType ticketType);
    /**
     * Returns full screen fragment which represents search folder or hotel
     * selector
     * @param folders
     * @param fragmentTitle
     */
    void openFullScreenFragment(List<Hotel> folders, String fragmentTitle);

    /**
     * Replace the current fragment by Review fragment.
     * @param uri
     *            Url representing the required data
     * @param name
     *            Name of the location
     * @param type
     *            Type of the object(list/search folder/hotel)
     */
    void openReviewFragment(String uri, String type, String name,
            int unreadCount, String filterType, int positiveCount);

    /**
     * Replace the current fragment by Snapshot
     * @param snapshots
     * @param selectedIndex
     */
    void openSnapshotFragment(List<Snapshot> snapshots, int selectedIndex);

    /**
     * Opens the about fragment.
     */
    void openAboutFragment();

    /**
     * Method helps to open static option page based on option type
     * @param keyId
     * @param type
     */
    void openStaticOptionFragment(String keyId, EndPointBuilder.UrlStaticOption type);

    /**
     * While we navigate to particular fragment the title of the header will get
     * changed
     * @param headerTitle
     */
    void changeHeaderTitle(String headerTitle);
    
    /**
     * Set menu lists in dashboard fragment to show all the entries in menu
     * @param searchFolders
     * @param lastVisitedReviews
     * @param snapshotList
     * @param unreadReviews
     * @param listOfFlaggedReviews
     * @param listOfTickets
     */
    void setMenuLists(
            List<SearchFolders> searchFolders,
            List<Review> lastVisitedReviews, List<Snapshot> snapshotList,
            List<Review> unreadReviews, List<Review> listOfFlaggedReviews,
            List<Ticket> listOfTickets);

    /**
     * Takes no input and returns nothing; what it closes is up to the implementing class.
     */
    void closeShowCase();
    
    /**
     * Handles snapshot selection state change
     * @param snapshotSelected
     */
    void changeCurrentSnapshotSelected(int snapshotSelected);
}
