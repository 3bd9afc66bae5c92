/*
 * Uses NotificationMessageFragment's arguments and layout but paints the view with id container
 * dark red. newInstance builds a base fragment only to copy its arguments bundle onto the error
 * fragment, so the base onCreateView reads the icon, title and subtitle unchanged.
 */
package com.calvinor.revinateandroid.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvinor.revinateandroid.R;

/**
 * Notification banner with the error background.
 */
public class ErrorMessageFragment extends NotificationMessageFragment {

    public static NotificationMessageFragment newInstance(int iconId, String title, String subtitle) {
        ErrorMessageFragment fragment = new ErrorMessageFragment();
        fragment.setArguments(NotificationMessageFragment.newInstance(iconId, title, subtitle).getArguments());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.findViewById(R.id.container).setBackgroundResource(android.R.color.holo_red_dark);
        return rootView;
    }
}
