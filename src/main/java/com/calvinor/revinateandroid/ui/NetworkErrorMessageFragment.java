package com.calvinor.revinateandroid.ui;

import com.calvinor.revinateandroid.R;

/**
 * Error banner shown in the network error wrapper while the device is offline.
 */
public class NetworkErrorMessageFragment extends ErrorMessageFragment {

    public static NetworkErrorMessageFragment newInstance(String message) {
        NetworkErrorMessageFragment fragment = new NetworkErrorMessageFragment();
        fragment.setArguments(NotificationMessageFragment.newInstance(R.drawable.icon_error_signup, message, null).getArguments());
        return fragment;
    }
}
