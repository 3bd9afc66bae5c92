// Stand-in for CoreDroid lite's CoreApplication: an Application that owns the app-wide state store.
package com.coredroid.lite;

import android.app.Application;

public class CoreApplication extends Application {
    private static AppState sState;

    @Override
    public void onCreate() {
        super.onCreate();
        sState = new AppState(this);
    }

    public static AppState getState() {
        return sState;
    }
}
