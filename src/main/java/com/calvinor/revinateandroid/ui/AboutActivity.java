/*
 * Fills the name and version text views when the screen is created, and closes itself when the
 * toolbar's up arrow is tapped.
 */
package com.calvinor.revinateandroid.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.R;

import java.util.Calendar;

/**
 * About screen opened from the left menu: the app name and its version.
 */
public class AboutActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // setSupportActionBar must run first, or getSupportActionBar would return null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.left_navigation_about);

        ((TextView) findViewById(R.id.about_app_name)).setText(CalvinorApplication.getAppName());
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.copy_right,
                Calendar.getInstance().get(Calendar.YEAR), CalvinorApplication.getVersionName()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Calls finish instead of navigating up, so whatever screen is beneath it in the back
            // stack is shown again.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
