package com.calvinor.revinateandroid.ui;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.calvinor.revinateandroid.NetworkStateReceiver;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.InternalNotificationUtil;
import com.calvinor.revinateandroid.util.NetworkStateCommunicator;

/**
 * Base of the menu and content fragments: keeps the host's navigation listener, shows the network
 * banner when the host reports a connectivity change and shows the force-update dialog.
 */
public class BaseMenuFragmentNetwork extends Fragment implements NetworkStateCommunicator.FragmentNetworkStateListener {

    protected NetworkStateCommunicator.NavMenuItemListener mNavMenuListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mNavMenuListener = (NetworkStateCommunicator.NavMenuItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NavMenuItemListener");
        }
    }

    @Override
    public void displayNetworkAlert(NetworkStateReceiver.NetworkState networkState, Fragment targetFragment) {
        // The host never unregisters fragments, so one that has left the screen does nothing.
        if (isAdded()) {
            InternalNotificationUtil.displayNetworkErrorMessageFragment(getActivity(), networkState, 0);
        }
    }

    protected void showForceUpdateMessage(String message, String url) {
        DialogUtil.displayForceUpdateDialog(getActivity(), message, url);
    }
}
