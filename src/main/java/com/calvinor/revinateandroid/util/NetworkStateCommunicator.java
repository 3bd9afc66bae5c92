/*
 * Declares callback contracts for passing network connectivity changes and navigation-menu
 * fragment selections between components; it holds no state or logic.
 */
package com.calvinor.revinateandroid.util;

import androidx.fragment.app.Fragment;

import com.calvinor.revinateandroid.NetworkStateReceiver;

public class NetworkStateCommunicator {
    public interface NetworkStateListener{
        void onNetworkStateChange(NetworkStateReceiver.NetworkState networkState);
    }

    public interface FragmentNetworkStateListener{
        void displayNetworkAlert(NetworkStateReceiver.NetworkState networkState, Fragment targetFragment);
    }

    public interface NavMenuItemListener {
        void onFragmentSelected(Fragment fragment);
    }
}
