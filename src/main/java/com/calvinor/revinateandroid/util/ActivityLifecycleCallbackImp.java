/*
 * Once registered as the application's lifecycle callbacks, tracks how many activities exist. Each
 * creation adds one and each destruction subtracts one; the other callbacks do nothing.
 */
package com.calvinor.revinateandroid.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the live activities: created minus destroyed.
 */
public class ActivityLifecycleCallbackImp implements Application.ActivityLifecycleCallbacks {
    /**
     * Only creations and destructions reported after registration change this value.
     */
    private int mActivityCount;

    public int getActivityCount() {
        return mActivityCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivityCount--;
    }
}
