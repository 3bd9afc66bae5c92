/*
 * Shows a pull-to-refresh list of tickets fetched from one endpoint, filtered by a ticket type and
 * the current user's id. newInstance stores the endpoint, title and type as arguments, which
 * onCreate reads back; onCreateView builds the views and starts the first request through
 * callTickets. TicketNetworkListener fills the adapter, picks which of the list, empty or
 * no-connection layouts is visible, and records the ticket count in the badge map under the
 * request URL. Sorting reorders the adapter's list in place. Tapping a ticket puts that list into
 * the application's extra map under "ticket_list", and onStart reads it back.
 */
package com.calvinor.revinateandroid.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.BadgeCountPreference;
import com.calvinor.revinateandroid.bo.ReviewBadge;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.bo.Ticket;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.ui.adapter.TicketListAdapter;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.ViewAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TicketsListFragment extends BaseMenuFragmentNetwork implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    private ProgressBar mProgressBar;
    private PullToRefreshListView mListView;
    protected boolean mIsRefreshed;
    /**
     * Handed to the adapter when the view is created; onStart later reassigns this field to the
     * list stored under "ticket_list".
     */
    private List<Ticket> mTicketList = new ArrayList<>();
    protected TextView mLayoutNoResult;
    protected View mNoConnectionLayout;
    protected TextView mNoConnectionTextView;
    protected MenuItem mSortItem;
    private TicketListAdapter mAdapter;
    private String mTitle;
    private String mEndpoint;
    private TicketType mTicketType;
    protected View mRetryButton;
    private CalvinorAppPreferences mPreferences;
    private CalvinorApplication mCalvinorApplication;
    /**
     * Written by the listener just before it calls refreshStates, and read there to choose the
     * no-connection layout over the others.
     */
    private boolean mConnectionError;
    private BadgeCountPreference mBadgeCountPreference;

    /**
     * The three bundle keys must match the ones onCreate reads; ticket_type goes in as a
     * Serializable because it is an enum.
     */
    public static TicketsListFragment newInstance(String endPoint, String title, TicketType ticketType) {
        TicketsListFragment ticketsListFragment = new TicketsListFragment();
        Bundle args = new Bundle();
        args.putString("endpoint", endPoint);
        args.putString(Intent.EXTRA_TITLE, title);
        args.putSerializable("ticket_type", ticketType);
        ticketsListFragment.setArguments(args);
        return ticketsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are set only by newInstance in this class, so a fragment created any other way
        // has no bundle and fails on the next line.
        Bundle args = this.getArguments();
        this.mEndpoint = args.getString("endpoint");
        this.mTitle = args.getString(Intent.EXTRA_TITLE);
        this.mTicketType = (TicketType)args.getSerializable("ticket_type");
        this.mPreferences = CalvinorApplication.getPreferences();
        this.mCalvinorApplication = CalvinorApplication.getInstance();
        // Clears any list left under "ticket_list" so that the first onStart finds nothing and
        // keeps the list from this fragment's own request.
        this.mCalvinorApplication.removeActivityExtraMap("ticket_list");
        this.mBadgeCountPreference = CalvinorApplication.getBadgeCountPreference();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(  R.layout.fragment_tickets, container, false);
        this.mProgressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
        this.mNavMenuListener.onFragmentSelected(this);
        this.mListView = (PullToRefreshListView)rootView.findViewById(R.id.list);
        this.mLayoutNoResult = (TextView)rootView.findViewById(R.id.view_empty);
        this.mNoConnectionLayout = rootView.findViewById(R.id.layout_no_connection);
        this.mNoConnectionTextView = (TextView)rootView.findViewById(R.id.text_view_no_connection);
        this.mRetryButton = rootView.findViewById(R.id.button_retry);
        this.mListView.setOnRefreshListener(this);
        this.mListView.setOnItemClickListener(this);
        // The adapter wraps the same list object held in mTicketList, and the listener replaces
        // its contents through setTicketList.
        this.mAdapter = new TicketListAdapter(this.getContext(), this.mTicketList);
        this.mListView.setAdapter(this.mAdapter);
        // Retry repeats the same request, so the URL and badge key are rebuilt from the current
        // type and user.
        this.mRetryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TicketsListFragment.this.callTickets();
            }
        });
        // A request starts every time the view is created, including when the fragment's view is
        // rebuilt.
        this.callTickets();
        return rootView;
    }

    public void onStart() {
        super.onStart();
        // The entry is present after onItemClick has opened the detail screen, so returning from
        // it picks up the list the detail screen shared.
        List<Ticket> ticketList = (List)this.mCalvinorApplication.getActivityExtraMap("ticket_list");
        if (ticketList != null) {
            this.mTicketList = ticketList;
            this.mAdapter.notifyDataSetChanged();
        }

    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.getActivity().getMenuInflater().inflate(R.menu.sort_menu, menu);
        this.mSortItem = menu.findItem(R.id.menu_sort);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returning false for other items lets the activity or other fragments handle them.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_sort) {
            this.showSortByAlert();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sorts the adapter's own list in place, then notifies it; nothing is refetched, so a later
     * response replaces the order.
     */
    private void sortTickets(final TicketSort ticketSort) {
        Collections.sort(this.mAdapter.getTicketList(), new Comparator<Ticket>() {
            public int compare(Ticket ticket1, Ticket ticket2) {
                Date activityDate1;
                Date activityDate2;
                switch(ticketSort) {
                    case DATE_CREATED_RECENT:
                        return ticket2.getCreateAt().compareTo(ticket1.getCreateAt());
                    case DATE_CREATED_OLDEST:
                        return ticket1.getCreateAt().compareTo(ticket2.getCreateAt());
                    case ACTIVITY_RECENT:
                        activityDate1 = ticket1.getUpdatedAt();
                        activityDate2 = ticket2.getUpdatedAt();
                        // When both tickets have activity dates they are compared directly, newest
                        // first.
                        if(activityDate1 != null && activityDate2 != null) {
                            return activityDate2.compareTo(activityDate1);
                        }

                        // Tickets without an activity date sort before those with one: if ticket1
                        // has a date and ticket2 has none, 1 puts ticket1 after ticket2.
                        if(activityDate1 != null) {
                            return 1;
                        } else if(activityDate2 != null) {
                            return -1;
                        } else {
                            // With neither activity date set, ordering falls back to creation
                            // date, newest first as in DATE_CREATED_RECENT.
                            return ticket2.getCreateAt().compareTo(ticket1.getCreateAt());
                        }

                    case ACTIVITY_OLDEST:
                        activityDate1 = ticket1.getUpdatedAt();
                        activityDate2 = ticket2.getUpdatedAt();
                        if(activityDate1 != null && activityDate2 != null) {
                            return activityDate1.compareTo(activityDate2);
                        }

                        // Same placement as in ACTIVITY_RECENT: undated tickets still come first,
                        // only dated ones are reversed to oldest first.
                        if(activityDate1 != null) {
                            return 1;
                        } else if(activityDate2 != null) {
                            return -1;
                        } else {
                            // Fallback for two undated tickets uses creation date, oldest first.
                            return ticket1.getCreateAt().compareTo(ticket2.getCreateAt());
                        }

                    default:
                        return ticket2.getCreateAt().compareTo(ticket1.getCreateAt());
                }
            }
        });
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the query from the ticket type and current user id, then queues a JSON list request
     * whose callbacks go to TicketNetworkListener.
     */
    private void callTickets() {
        String endPoint = this.mEndpoint + "/tickets";
        String key;
        // Example: MY_TICKET with a user id of 42 gives "assignee=42&status=open" appended to the
        // endpoint plus "/tickets". A null type would throw here, since a switch on a null enum
        // fails.
        switch(this.mTicketType) {
            case MY_TICKET:
                key = "assignee=" + this.mPreferences.getCurrentUser().getId() + "&status=open";
                break;
            case WATCHING_TICKET:
                key = "watchers=" + this.mPreferences.getCurrentUser().getId();
                break;
            case MY_CREATED_TICKETS:
                key = "assigner=" + this.mPreferences.getCurrentUser().getId();
                break;
            case ALL_OPEN_TICKET:
                key = "status=open";
                break;
            case ALL_TICKET:
                key = "";
                break;
            default:
                key = "assignee=" + this.mPreferences.getCurrentUser().getId();
        }

        endPoint = EndPointBuilder.addEndPointParams(endPoint, key);
        // The full URL doubles as the listener's key, so each endpoint and filter pair keeps its
        // own badge entry.
        TicketNetworkListener networkListener = new TicketNetworkListener(endPoint, new ViewAction(this.mProgressBar, this.mListView));
        // The ViewAction built from the progress bar and list is triggered before the request is
        // queued.
        networkListener.showAction();
        CalvinorApi.getJsonListRequest(endPoint, Ticket.class, networkListener);
    }

    private void refreshList() {
        // Marks the reload as coming from a pull, then reuses the same request path as the first
        // load.
        this.mIsRefreshed = true;
        this.callTickets();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole current list, in its sorted order, is shared so the detail screen can index
        // into it.
        List<Ticket> ticketList = this.mAdapter.getTicketList();
        this.mCalvinorApplication.putActivityExtraMap("ticket_list", ticketList);
        Intent intent = new Intent(this.getActivity(), TicketDetailActivity.class);
        // The pull-to-refresh list reports one leading row before the adapter's items, so
        // positions are shifted down by one: tapping the first ticket gives position 1 and sends
        // 0.
        intent.putExtra("position", position - 1);
        this.startActivity(intent);
    }

    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        this.refreshList();
    }

    /**
     * A connection error takes precedence over the empty and filled states, so exactly one of the
     * three layouts is shown.
     */
    private void refreshStates(List<Ticket> ticketList) {
        if(this.mConnectionError) {
            this.mNoConnectionLayout.setVisibility(View.VISIBLE);
            this.mListView.setVisibility(View.GONE);
            this.mLayoutNoResult.setVisibility(View.GONE);
        } else {
            this.mNoConnectionLayout.setVisibility(View.GONE);
            // With no error, an empty response shows the no-result text instead of the list.
            if(ticketList.isEmpty()) {
                this.mListView.setVisibility(View.GONE);
                this.mLayoutNoResult.setVisibility(View.VISIBLE);
            } else {
                this.mListView.setVisibility(View.VISIBLE);
                this.mLayoutNoResult.setVisibility(View.GONE);
            }
        }

    }

    public void onDetach() {
        super.onDetach();
        // Outstanding requests are cancelled through CalvinorApi on detach; the listener's view
        // updates are also guarded by isVisible.
        CalvinorApi.cancelAllRequest();
    }

    private void showSortByAlert() {
        // Builds a dialog from a custom layout rather than a list of items, so each option has its
        // own click listener below.
        AlertDialog.Builder factory = new AlertDialog.Builder(this.getContext(), R.style.SortByDialog);
        final AlertDialog alertDialog = factory.create();
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View v = inflater.inflate(R.layout.alert_ticket_sort_by, null);
        alertDialog.setView(v);
        // The dialog is shown before its window attributes are changed, and the window is checked
        // for null before use.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if(window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Anchors the dialog at the bottom and stretches it to the full window with no decor
            // padding.
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setAttributes(wlp);
        }

        // Each option sorts with its own TicketSort and then dismisses the dialog; the close
        // button only dismisses.
        v.findViewById(R.id.date_created_recent_first).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TicketsListFragment.this.sortTickets(TicketSort.DATE_CREATED_RECENT);
                alertDialog.dismiss();
            }
        });
        v.findViewById(R.id.date_created_old_first).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TicketsListFragment.this.sortTickets(TicketSort.DATE_CREATED_OLDEST);
                alertDialog.dismiss();
            }
        });
        v.findViewById(R.id.activity_recent_first).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TicketsListFragment.this.sortTickets(TicketSort.ACTIVITY_RECENT);
                alertDialog.dismiss();
            }
        });
        v.findViewById(R.id.activity_old_first).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TicketsListFragment.this.sortTickets(TicketSort.ACTIVITY_OLDEST);
                alertDialog.dismiss();
            }
        });
        v.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Each constant selects one query in callTickets; ALL_TICKET adds no filter and
     * ALL_OPEN_TICKET filters only by status.
     */
    public enum TicketType {
        MY_TICKET,
        WATCHING_TICKET,
        MY_CREATED_TICKETS,
        ALL_OPEN_TICKET,
        ALL_TICKET
    }

    /**
     * Handles one request's results; mKey holds the full request URL and is used only as the badge
     * map key.
     */
    private class TicketNetworkListener extends BaseNetworkListener<List<Ticket>> {

        private String mKey;

        public TicketNetworkListener(String key, ServiceAction action) {
            super(action);
            this.mKey = key;
        }

        public void onResponse(List<Ticket> response) {
            super.onResponse(response);
            TicketsListFragment.this.mConnectionError = false;
            // The adapter is updated even when the fragment is not visible, while refresh
            // completion and layout changes wait for visibility.
            TicketsListFragment.this.mAdapter.setTicketList(response);
            if(TicketsListFragment.this.isVisible()) {
                TicketsListFragment.this.mListView.onRefreshComplete();
                TicketsListFragment.this.refreshStates(response);
            }

            // If there is no badge for this URL, or the count is unchanged, a new badge with the
            // current date replaces it: stored 5 and received 5 gives a fresh badge of 5.
            // Otherwise the existing badge keeps its date, takes the new count, and the preference
            // is marked dirty and synced: stored 5 and received 7 gives 7.
            ReviewBadge reviewBadge = TicketsListFragment.this.mBadgeCountPreference.getReviewBadgeMap().get(this.mKey);
            int ticketCount = response.size();
            if(reviewBadge == null || reviewBadge.getCount() == ticketCount) {
                reviewBadge = new ReviewBadge(new Date(), ticketCount);
                TicketsListFragment.this.mBadgeCountPreference.getReviewBadgeMap().put(this.mKey, reviewBadge);
            } else {
                reviewBadge.setCount(ticketCount);
                TicketsListFragment.this.mBadgeCountPreference.dirty();
                CalvinorApplication.getState().sync();
            }

        }

        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // The flag is set before refreshStates so the no-connection layout wins over the empty
            // one.
            TicketsListFragment.this.mConnectionError = true;
            if(TicketsListFragment.this.isVisible()) {
                TicketsListFragment.this.mListView.onRefreshComplete();
                // An empty list is passed only to satisfy the parameter; with the error flag set,
                // its contents are not checked.
                TicketsListFragment.this.refreshStates(new ArrayList());
            }

        }

        public void displayAuthorizationFailDialog() {
            DialogUtil.showAuthFailedDialog(TicketsListFragment.this.getActivity());
        }

        /**
         * Both dialog callbacks route to helpers outside this listener and use the fragment's
         * activity.
         */
        public void displayForceUpdateDialog(String message, String url) {
            TicketsListFragment.this.showForceUpdateMessage(message, url);
        }
    }

    /**
     * Used only by the sort dialog's buttons and the comparator in sortTickets.
     */
    private static enum TicketSort {
        DATE_CREATED_RECENT,
        DATE_CREATED_OLDEST,
        ACTIVITY_RECENT,
        ACTIVITY_OLDEST
    }
}
