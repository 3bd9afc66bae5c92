/*
 * Shows a full-screen splash screen for two seconds and then opens the login screen. onCreate sets
 * up crash reporting, tags it with the current user's email when a user is stored, fills the
 * version label, and starts LauncherTask. The task clears the stored app state on the main thread,
 * sleeps in the background, and then starts Auth0LoginActivity and finishes the splash unless it
 * was cancelled. Pressing back cancels a running task so that login does not open after the user
 * has left.
 */
package com.calvinor.revinateandroid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.coredroid.lite.CoreApplication;
import com.crittercism.app.Crittercism;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.util.LogIt;

public class SplashActivity extends FragmentActivity {

	/**
	 * Splash delay in milliseconds, slept by the background task.
	 */
	private static final int SPLASH_TIME = 2000;

	private LauncherTask mLauncherTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features and flags must be set before setContentView further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Crittercism.initialize(getApplicationContext(),
				"YOUR_CRITTERCISM_APP_ID");

		LogIt.d(this, "Initializing Crittercism with App ID:",
				"production");

		CalvinorAppPreferences preferences = CalvinorApplication
				.getPreferences();
		// Only a stored user gets their email registered as the crash reporting username.
		if (preferences.getCurrentUser() != null) {
			Crittercism.setUsername(preferences.getCurrentUser().getEmail());
			LogIt.d(this, "Registering user in Cristtercism:", preferences
					.getCurrentUser().getEmail());
		}

		setContentView(R.layout.activity_splash);

		((TextView) findViewById(R.id.ver_text)).setText("1.4.7");

		mLauncherTask = new LauncherTask();
		mLauncherTask.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Only a task that is still running is cancelled; cancel(true) interrupts the sleep, which
		// ends up in the catch below.
		if (mLauncherTask != null
				&& mLauncherTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLauncherTask.cancel(true);
		}
	}

	private class LauncherTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// clearing the stored app state
			CoreApplication.getState().clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(SPLASH_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Intent intent = new Intent(SplashActivity.this, Auth0LoginActivity.class);

			// Guards against opening login after back was pressed during the delay.
			if (!isCancelled()) {
				startActivity(intent);
				finish();
			}

		}

	}

}
