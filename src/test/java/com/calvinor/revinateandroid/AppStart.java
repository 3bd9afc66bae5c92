package com.calvinor.revinateandroid;

import android.view.MenuItem;
import android.widget.ListView;

import com.calvinor.revinateandroid.ui.AboutActivity;
import com.calvinor.revinateandroid.ui.Auth0LoginActivity;
import com.calvinor.revinateandroid.ui.HomeActivity;
import com.calvinor.revinateandroid.ui.ReviewDetailActivity;
import com.calvinor.revinateandroid.ui.SplashActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

/**
 * The start command (./start, README): the stand-in server, then the app from its launcher, signed in as the demo user
 * on the hosted login page, through its main screens; each one printed and written under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.server();
        Host.installBrowser();
        SplashActivity splash = Host.launch(SplashActivity.class, null);
        Host.show(splash, "1-splash");
        Auth0LoginActivity login = Host.follow(splash, Auth0LoginActivity.class);
        Host.show(login, "2-sign-in");
        final HomeActivity home = Host.hostedLogin(login, "demo@calvinor.test", "demo1234");
        // The list is held in an array so the anonymous Callable can hand it to the code after
        // waitFor.
        final ListView[] reviews = new ListView[1];
        Host.waitFor("the reviews", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PullToRefreshListView view = (PullToRefreshListView) home.findViewById(R.id.list);
                reviews[0] = view == null ? null : view.getRefreshableView();
                // More than one row is required because the row at index 1 is clicked below.
                return reviews[0] != null && reviews[0].getAdapter() != null && reviews[0].getAdapter().getCount() > 1;
            }
        });
        ListView list = reviews[0];
        Host.show(home, "3-home");
        MenuItem toggle = new RoboMenuItem(android.R.id.home);
        // The home item toggles the left menu; the second call below closes it again before the
        // review is clicked.
        home.onOptionsItemSelected(toggle);
        Host.show(home, "4-menu");
        home.onOptionsItemSelected(toggle);
        // Clicking row 1 with its adapter id imitates a user's tap, and the activity it starts is
        // then followed and shown.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Host.show(Host.follow(home, ReviewDetailActivity.class), "5-review");
        // About is opened by a direct call, and the activity it starts is followed like any other.
        home.openAboutFragment();
        Host.show(Host.follow(home, AboutActivity.class), "6-about");
    }
}
