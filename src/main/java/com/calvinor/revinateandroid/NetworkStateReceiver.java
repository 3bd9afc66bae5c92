/*
 * Turns each connectivity broadcast into CONNECTED or DISCONNECTED and passes it to the listener
 * only when it differs from the last state passed on, so repeated broadcasts with the same result
 * are dropped.
 */
package com.calvinor.revinateandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.NetworkStateCommunicator;

/**
 * Registered in code for CONNECTIVITY_ACTION; tells its listener when the connection state differs
 * from the one this receiver last reported.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public enum NetworkState {
        CONNECTED, DISCONNECTED
    }

    private final NetworkStateCommunicator.NetworkStateListener mListener;
    /**
     * Null until the first broadcast, so the first onReceive always notifies the listener.
     */
    private NetworkState mLastNetworkState;

    public NetworkStateReceiver(NetworkStateCommunicator.NetworkStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is read afresh from DeviceUtil at each broadcast; nothing in the intent is
        // used.
        NetworkState state = DeviceUtil.hasNetworkConnection() ? NetworkState.CONNECTED : NetworkState.DISCONNECTED;
        if (state != mLastNetworkState) {
            mLastNetworkState = state;
            mListener.onNetworkStateChange(state);
        }
    }
}
