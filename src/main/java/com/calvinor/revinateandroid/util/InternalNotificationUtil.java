/*
 * Shows or hides an in-activity banner for lost connectivity by adding or removing a
 * NetworkErrorMessageFragment inside a wrapper view, and offers a toast as an alternative. The
 * banner is registered under the NETWORK_ERROR_FRAGMENT tag, so a later CONNECTED call can find
 * and remove it. The wrapper view's visibility is toggled along with it.
 */
package com.calvinor.revinateandroid.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvinor.revinateandroid.NetworkStateReceiver;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.ui.NetworkErrorMessageFragment;

public class InternalNotificationUtil {
    public final static String NETWORK_ERROR_FRAGMENT = "network_error_fragment";

    public static void displayNetworkErrorMessageFragment(FragmentActivity holderActivity,
                               NetworkStateReceiver.NetworkState networkState, int targetWrapViewId){
        if(holderActivity == null){
            LogIt.w(DialogUtil.class, "Can't add network error message fragment, holder activity doesn't exist");
            return;
        }
        // A zero id means the caller has no custom container, so the default network_error_wrapper
        // view is used.
        int wrapViewId = targetWrapViewId != 0 ? targetWrapViewId :
                R.id.network_error_wrapper;
        View errorMessageWrapViewHolder = holderActivity.findViewById(wrapViewId);
        // Without the container there is no view to host the fragment, so nothing changes.
        if(errorMessageWrapViewHolder == null){
            LogIt.w(DialogUtil.class, "Can't add network error message fragment, holder view was not found");
            return;
        }

        FragmentManager fragmentManager = holderActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch(networkState){
            case CONNECTED:
                errorMessageWrapViewHolder.setVisibility(View.GONE);

                Fragment networkErrorMessageFragment = fragmentManager
                        .findFragmentByTag(NETWORK_ERROR_FRAGMENT);
                // Removal is skipped when no banner is present; the empty transaction is still
                // committed below.
                if(networkErrorMessageFragment != null) {
                    // Only the exit animation is set, so removal plays notification_out.
                    transaction.setCustomAnimations(0, R.anim.notification_out, 0, 0);
                    transaction.remove(networkErrorMessageFragment);
                }
                break;

            case DISCONNECTED:
                errorMessageWrapViewHolder.setVisibility(View.VISIBLE);
                transaction.setCustomAnimations(R.anim.notification_in, 0, 0, 0);
                // replace rather than add keeps at most one banner in the container even if
                // DISCONNECTED arrives repeatedly.
                transaction.replace(errorMessageWrapViewHolder.getId(), NetworkErrorMessageFragment.
                        newInstance(holderActivity.getString(R.string.no_connection_message)),
                        NETWORK_ERROR_FRAGMENT);
                break;
        }
        // commit() throws IllegalStateException after the activity has saved its state, so this
        // method must run before that point.
        transaction.commit();
    }

    /**
     * Returns true when there is no connection and a toast was shown, so callers can skip their
     * network work.
     */
    public static boolean displayNoNetworkMessageToast(Context context){
        if(!DeviceUtil.hasNetworkConnection()) {
            Toast.makeText(context, context.getString(R.string.no_network_toast_message),
                    Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }
}
