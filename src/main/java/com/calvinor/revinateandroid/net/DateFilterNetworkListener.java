/*
 * Receives the date-filter list, lets the base class hide the progress action and stores the list
 * in DateFilterHelper. Authorization failures and force-update failures show dialogs on the given
 * activity.
 */
package com.calvinor.revinateandroid.net;

import androidx.fragment.app.FragmentActivity;

import com.calvinor.revinateandroid.bo.DateFilter;
import com.calvinor.revinateandroid.util.DateFilterHelper;
import com.calvinor.revinateandroid.util.DialogUtil;

import java.util.List;

/**
 * Stores the fetched date filters in DateFilterHelper.
 */
public class DateFilterNetworkListener extends BaseNetworkListener<List<DateFilter>> {
    private FragmentActivity mActivity;

    /**
     * Without an action, nothing is shown or hidden while the request runs.
     */
    public DateFilterNetworkListener(FragmentActivity activity) {
        mActivity = activity;
    }

    public DateFilterNetworkListener(FragmentActivity activity, ServiceAction action) {
        super(action);
        mActivity = activity;
    }

    @Override
    public void onResponse(List<DateFilter> response) {
        // Runs first, so the ServiceAction is hidden before the list is stored.
        super.onResponse(response);
        DateFilterHelper.setDateFilterList(response);
    }

    @Override
    public void displayAuthorizationFailDialog() {
        DialogUtil.showAuthFailedDialog(mActivity);
    }

    @Override
    public void displayForceUpdateDialog(String message, String url) {
        DialogUtil.displayForceUpdateDialog(mActivity, message, url);
    }
}
