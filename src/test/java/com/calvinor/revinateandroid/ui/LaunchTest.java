package com.calvinor.revinateandroid.ui;

import android.widget.TextView;

import com.calvinor.revinateandroid.Host;
import com.calvinor.revinateandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashShowsVersionThenSignIn() {
        SplashActivity splash = Host.launch(SplashActivity.class, null);
        assertEquals("1.4.7", ((TextView) splash.findViewById(R.id.ver_text)).getText().toString());
        Host.follow(splash, Auth0LoginActivity.class);
    }
}
