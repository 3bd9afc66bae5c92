/*
 * Provides a base activity that shows short-lived notification fragments and reacts to
 * connectivity changes. A connectivity receiver is built in onCreate, registered in onResume and
 * unregistered in onPause, so it is active only while the activity is in the foreground. To show a
 * notification, a ShowNotificationFragmentTask is started. It adds the fragment on the main
 * thread, waits NOTIFICATION_TIME off the main thread, then removes the fragment and calls the
 * onNotificationDismissed hook. Network state changes go to the fragments recorded by
 * onFragmentSelected, or to a fallback display when none are recorded.
 */
package com.calvinor.revinateandroid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.coredroid.lite.CoreApplication;
import com.calvinor.revinateandroid.NetworkStateReceiver;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.InternalNotificationUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.NetworkStateCommunicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseFragmentActivity extends AppCompatActivity implements NetworkStateCommunicator.NetworkStateListener,
		NetworkStateCommunicator.NavMenuItemListener {

	/**
	 * The task adds the notification under this tag and removeNotificationFragment looks it up by
	 * the same tag, so both places must use the same value.
	 */
	private static final String NOTIFICATION_FRAGMENT_TAG = "notification_tag";

	// time in milliseconds the notification fragment stays on screen before it is removed
	private static final int NOTIFICATION_TIME = 3500;

	/**
	 * True between onResume and onPause; this class only sets it, for subclasses to read.
	 */
	protected boolean isActive;
	/**
	 * Holds the last started task so showNotification can see whether one is still running.
	 */
	private ShowNotificationFragmentTask mShowNotificationFragmentTask;
    /**
     * Each entry is cast to FragmentNetworkStateListener in onNetworkStateChange, so only
     * fragments that implement that interface may be added here.
     */
    private List<Fragment> mFragmentNetworkStateList = new ArrayList<Fragment>();
	private NetworkStateReceiver mNetworkStateReceiver;
	private IntentFilter mApidUpdateFilter;

	/**
	 * Registered and unregistered together with the network receiver, using mApidUpdateFilter.
	 */
	private BroadcastReceiver mApidUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both are created here, before onResume, because onResume passes them to
		// registerReceiver.
		mApidUpdateFilter = new IntentFilter();
		mNetworkStateReceiver = new NetworkStateReceiver(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		// Each registration here is matched by one unregisterReceiver in onPause, so a receiver is
		// never registered twice or left registered.
		registerReceiver(mApidUpdateReceiver, mApidUpdateFilter);
		registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
		// Saves app state and takes down a visible notification before the activity leaves the
		// foreground.
		CoreApplication.getState().sync();
		removeNotificationFragment();
		unregisterReceiver(mApidUpdateReceiver);
		unregisterReceiver(mNetworkStateReceiver);
	}

	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Displays an error notification and requests login once it is dismissed.
	 * @param title notification title
	 * @param message notification message
	 */
	protected void showErrorNotification(String title, String message) {
		showErrorNotification(title, message, true);
	}
	
	/**
	 * Displays an error notification
	 * @param title
	 * @param message
	 * @param doLoginOnDismiss if the app needs to go to the login screen after the alert message is done
	 */
	protected void showErrorNotification(String title, String message, boolean doLoginOnDismiss) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag("network_error_fragment");
		if (fragment != null) {
			// State-loss commit lets the removal go through even after instance state has been
			// saved.
			fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
		showNotification(title, message, R.drawable.icon_error_signup, true, doLoginOnDismiss);
	}
	
	
	protected void showNotification(String title, String message, int iconResourceId) {
		showNotification(title, message, iconResourceId, false, false);
	}
	
	private void showNotification(String title, String message, int iconResourceId, boolean error, boolean doLoginOnDismiss) {
		// Calls are dropped, not queued, while a task is RUNNING. For example, a second error
		// arriving during the 3.5 s wait is never shown.
		if (mShowNotificationFragmentTask == null || mShowNotificationFragmentTask.getStatus() != AsyncTask.Status.RUNNING) {
			// Both factories yield a NotificationMessageFragment, so the error flag only picks
			// which subclass is displayed.
			NotificationMessageFragment fragment = error ? ErrorMessageFragment.newInstance(iconResourceId, title,
					message) : NotificationMessageFragment.newInstance(iconResourceId, title, message);
			mShowNotificationFragmentTask = new ShowNotificationFragmentTask(fragment, doLoginOnDismiss);
			mShowNotificationFragmentTask.execute();
		}
	}

	
	/**
	 * Runs from onPause and from the task's onPostExecute. When the fragment is already gone,
	 * nothing happens, so calling it twice is harmless.
	 */
	private void removeNotificationFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(NOTIFICATION_FRAGMENT_TAG);
		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			transaction.setCustomAnimations(R.anim.push_up_out, R.anim.push_up_in);
			transaction.remove(fragment);
			transaction.commitAllowingStateLoss();
		}
	}


	@Override
	public void onNetworkStateChange(NetworkStateReceiver.NetworkState state) {
        // Only DISCONNECTED adds a dialog; every state still reaches the listeners or the fallback
        // below.
        if (state == NetworkStateReceiver.NetworkState.DISCONNECTED) {
            DialogUtil.createAlertDialog(this, R.string.error_title, R.string.turn_off_airplane_error);
        }
        
        View fragmentContainer = findViewById(R.id.network_error_wrapper_support);
        if (mFragmentNetworkStateList != null && !mFragmentNetworkStateList.isEmpty()) {
            for (Fragment fragment : mFragmentNetworkStateList) {
                ((NetworkStateCommunicator.FragmentNetworkStateListener) fragment).displayNetworkAlert(state, fragment);
            }
        } else {
            // Passes 0 as the container id when the layout has no network_error_wrapper_support
            // view.
            InternalNotificationUtil.displayNetworkErrorMessageFragment(this, state, fragmentContainer == null ? 0 : fragmentContainer.getId());
        }
    }


    @Override
    public void onFragmentSelected(Fragment currentFragment) {
        // Keeps each fragment once, and only those still added, so the list does not grow with
        // every selection.
        for (Iterator<Fragment> iterator = mFragmentNetworkStateList.iterator(); iterator.hasNext(); ) {
            Fragment fragment = iterator.next();
            if (fragment == currentFragment || !fragment.isAdded()) {
                iterator.remove();
            }
        }
        // Re-added at the end, so it appears once and is notified last. For example, [A, B] with B
        // no longer added becomes [A] when A is selected.
        mFragmentNetworkStateList.add(currentFragment);
    }


	protected void showForceUpdateMessage(String message, String url) {
		DialogUtil.displayForceUpdateDialog(this, message, url);
	}
	
	// hook for subclasses, called after the notification fragment has been removed
	protected void onNotificationDismissed(boolean doLoginOnDismiss) {
		
	}


	
	/**
	 * onPreExecute and onPostExecute run on the main thread and touch fragments, while
	 * doInBackground only waits.
	 */
	private class ShowNotificationFragmentTask extends AsyncTask<Void, Void, Void> {

		private FragmentManager mFragmentManager;
		/**
		 * The constructor always overwrites this default.
		 */
		private boolean doLoginOnDismiss = true;
		private Fragment mFragment;

        public ShowNotificationFragmentTask(Fragment fragment, boolean doLoginOnDismiss) {
            this.mFragment = fragment;
            this.doLoginOnDismiss = doLoginOnDismiss;
        }

        @Override
		protected void onPreExecute() {
			mFragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.notification_in, R.anim.notification_out);
			// replace swaps out whatever fragments root_container holds for the notification.
			transaction.replace(R.id.root_container, mFragment, NOTIFICATION_FRAGMENT_TAG);
			transaction.commitAllowingStateLoss();
		}

		
		@Override
		protected void onPostExecute(Void result) {
			removeNotificationFragment();
			onNotificationDismissed(doLoginOnDismiss);
		}

		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// If interrupted, the wait ends early and the notification is removed sooner.
				Thread.sleep(NOTIFICATION_TIME);
			} catch (InterruptedException e) {
				LogIt.e(ShowNotificationFragmentTask.class, e.getMessage());
			}
			return null;
		}
		
	}

}
