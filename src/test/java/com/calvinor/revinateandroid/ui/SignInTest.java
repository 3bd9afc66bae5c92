package com.calvinor.revinateandroid.ui;

import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void server() {
        Host.server();
    }

    @Test
    public void hostedLoginReachesHome() throws Exception {
        HomeActivity home = Host.signIn("demo@calvinor.test", "demo1234");
        assertEquals("demo@calvinor.test", CalvinorApplication.getPreferences().getCurrentUser().getEmail());
        Host.show(home, "home");
    }
}
