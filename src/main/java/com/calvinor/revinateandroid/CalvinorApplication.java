/*
 * Holds process-wide services and session state for the app. On creation it stores itself as the
 * singleton, builds one Volley request queue with an image loader on top of it, and registers
 * screen tracking and Flurry analytics. It also wraps the default uncaught-exception handler.
 * Static accessors hand out the queue, the loader, a lazily built Jackson ObjectMapper and the
 * preference objects; each preference object is looked up by class in the shared state from
 * getState() and created and stored there on first access. Instance members keep in-memory data
 * for the running process: the activity extras map, the showcase flag, the notification list and
 * the Auth0 credentials. onCreate has to run before getRequestQueue, getImageLoader or getAppName
 * are called, since they rely on fields it sets.
 */
package com.calvinor.revinateandroid;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.auth0.android.result.Credentials;
import com.coredroid.lite.CoreApplication;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.calvinor.revinateandroid.bo.BadgeCountPreference;
import com.calvinor.revinateandroid.bo.BaseHotelGroup;
import com.calvinor.revinateandroid.bo.CoachMarkPreference;
import com.calvinor.revinateandroid.bo.NotificationHolder;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.util.ActivityLifecycleCallbackImp;
import com.calvinor.revinateandroid.util.DateFilterHelper;
import com.calvinor.revinateandroid.util.LogIt;
import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CalvinorApplication extends CoreApplication {
    /**
     * Set in onCreate, so getInstance returns null until the platform has created the application.
     */
    private static CalvinorApplication sInstance;
    private static RequestQueue sRequestQueue;
    private static ImageLoader sImageLoader;
    private static ObjectMapper sObjectMapper;
    /**
     * Keyed scratch storage for objects passed between activities; put, get and remove lock on the
     * map itself while using it.
     */
    private Map<String, Object> mActivityExtrasMap;
    private static String sAppName;
    private static String sVersionName;
    /**
     * Kept only in memory and not in any preference object, so it starts as false in each new
     * process and is reset by cleanPreferences.
     */
    private boolean mHasSeenShowCaseAccounts;
    private List<NotificationHolder> mNotificationList;
    /**
     * Held only in this field; nothing here writes the credentials into the shared state.
     */
    private Credentials auth0Credentials;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that static accessors such as getAppName and getVersionName can reach
        // this instance.
        sInstance = this;
        sRequestQueue = Volley.newRequestQueue(this);
        // The image loader shares the single request queue, and decoded bitmaps are kept in the
        // shared BitmapLruCache instance.
        sImageLoader = new ImageLoader(sRequestQueue, BitmapLruCache.getInstance());
        mActivityExtrasMap = new HashMap<>();
        // Registers its own lifecycle callback, separate from the counting callback registered
        // below.
        trackScreens();
        // setup flurry analytics
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000L)
                .withLogLevel(Log.VERBOSE)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {

                    }
                })
                .build(this, getString(R.string.flurry_api_key));

        // keep count of how many activities are alive
        final ActivityLifecycleCallbackImp activityLifecycleCallbackImp = new ActivityLifecycleCallbackImp();
        // This counter is captured by the crash handler below, which reads the activity count at
        // the moment of the crash.
        registerActivityLifecycleCallbacks(activityLifecycleCallbackImp);

        // catch app crash
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The earlier default handler is captured before replacement so that the new handler can
        // pass crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                // kill the process if no activity is alive, otherwise hand over to the previous handler
                boolean shouldKillApp = activityLifecycleCallbackImp.getActivityCount() == 0;
                if (shouldKillApp) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    // With at least one activity alive, the crash goes to the previous default
                    // handler. With a count of zero the process is killed above and that handler
                    // is never called.
                    handler.uncaughtException(thread, e);
                }
            }
        });
    }

    /**
     * this function tracks screen with urban airship analytics
     */
    private void trackScreens(){
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The screen name is the activity's simple class name, so an activity class named
                // ReviewListActivity is tracked as "ReviewListActivity".
                UAirship.shared().getAnalytics().trackScreen(activity.getClass().getSimpleName());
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
            }
        });
    }

    public static CalvinorApplication getInstance(){
        return sInstance;
    }

    /**
     * Throws instead of returning null when called before onCreate has built the queue.
     */
    public static RequestQueue getRequestQueue() {
        if (sRequestQueue != null) {
            return sRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * Same guard as getRequestQueue: the loader only exists after onCreate.
     */
    public static ImageLoader getImageLoader() {
        if (sImageLoader != null) {
            return sImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

    /**
     * Get-or-create: the object is registered in the shared state under its class, so later calls
     * return the same object until the state is cleared.
     */
    public static CalvinorAppPreferences getPreferences() {
        CalvinorAppPreferences preferences = (CalvinorAppPreferences) getState().get(CalvinorAppPreferences.class);
        if (preferences == null) {
            preferences = new CalvinorAppPreferences();
            getState().set(CalvinorAppPreferences.class, preferences);
        }
        return preferences;
    }

    /**
     * Same get-or-create pattern as getPreferences, keyed by BadgeCountPreference.class.
     */
    public static BadgeCountPreference getBadgeCountPreference() {
        BadgeCountPreference preference = (BadgeCountPreference) getState().get(BadgeCountPreference.class);
        if (preference == null) {
            preference = new BadgeCountPreference();
            getState().set(BadgeCountPreference.class, preference);
        }
        return preference;
    }

    /**
     * Same get-or-create pattern as getPreferences, keyed by CoachMarkPreference.class.
     */
    public static CoachMarkPreference getCoachMarkPreference() {
        CoachMarkPreference preference = (CoachMarkPreference) getState().get(CoachMarkPreference.class);
        if (preference == null) {
            preference = new CoachMarkPreference();
            getState().set(CoachMarkPreference.class, preference);
        }
        return preference;
    }

    /**
     * clean user preferences.
     */
    public void cleanPreferences() {
        // The state is cleared first, so the getPreferences calls in clearAppPreferences may create
        // and store fresh objects before resetting their fields.
        getState().clear();
        clearAppPreferences();
    }

    /**
     * Besides the preference fields, this resets the in-memory showcase flag, the static date
     * filter list in DateFilterHelper and the review badge map. The review filter position goes to
     * 0, while the snapshot filter position goes to null.
     */
    private void clearAppPreferences(){
        CalvinorAppPreferences prefs = CalvinorApplication.getPreferences();
        prefs.setCurrentActiveItem(null);
        prefs.setCurrentUser(null);
        prefs.setDateFrom(null);
        prefs.setDateTo(null);
        prefs.setSnapShotDateFrom(null);
        prefs.setSnapShotDateTo(null);
        prefs.setFilterReviewPosition(0);
        prefs.setFilterSnapShotPosition(null);
        mHasSeenShowCaseAccounts = false;
        DateFilterHelper.setDateFilterList(null);
        // After getState().clear(), this call creates a fresh BadgeCountPreference whose map is
        // still null, so clearReviewBadgeMap has nothing to empty.
        getBadgeCountPreference().clearReviewBadgeMap();
    }

    /**
     * Built once and shared. Unknown JSON properties are skipped instead of failing
     * deserialization, so a payload with extra fields still parses.
     */
    public static ObjectMapper getObjectMapper() {
        if (sObjectMapper == null) {
            sObjectMapper = new ObjectMapper();
            sObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return sObjectMapper;
    }

    /**
     * Returns the value that was stored under the key before, or null if there was none, as
     * HashMap.put does.
     */
    public Object putActivityExtraMap(String key, Object value) {
        synchronized (mActivityExtrasMap) {
            return mActivityExtrasMap.put(key, value);
        }
    }

    public Object getActivityExtraMap(String key) {
        synchronized (mActivityExtrasMap) {
            return mActivityExtrasMap.get(key);
        }
    }

    /**
     * Returns the removed value, so a caller can read and drop an extra in one call.
     */
    public Object removeActivityExtraMap(String key) {
        synchronized (mActivityExtrasMap) {
            return mActivityExtrasMap.remove(key);
        }
    }

    public boolean containsActivityExtraMap(String key) {
        return mActivityExtrasMap.containsKey(key);
    }

    /**
     * get the app version from the manifest
     * @return the version name
     */
    public static String getVersionName() {
        // The version is looked up once and then cached. If the instance is not set yet or the
        // package lookup fails, the method returns null and tries again on the next call.
        if (sVersionName == null) {
            try {
                CalvinorApplication currentApplication = CalvinorApplication.getInstance();
                if (currentApplication != null) {
                    // Flag 0 asks for the basic package info only, which includes versionName.
                    PackageInfo pInfo = currentApplication.getPackageManager().getPackageInfo(currentApplication.getPackageName(), 0);
                    sVersionName = pInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogIt.e(CalvinorApplication.class, "version name not found");
            }
        }
        return sVersionName;
    }

    /**
     * get the APID for devices, without dashes
     */
    public static String getAPID(){
        // Dashes are removed, so "ab-12-cd" becomes "ab12cd"; a null APID is logged and returned
        // as null.
        String apid = CalvinorApplication.getPreferences().getAPID();
        if (apid != null) {
            apid = apid.replaceAll("-", "");
        } else {
            LogIt.e(CalvinorApplication.class, "APID is null");
        }
        return apid;
    }

    public void setCurrentActiveItem(BaseHotelGroup baseHotelGroup){
        CalvinorApplication.getPreferences().setCurrentActiveItem(baseHotelGroup);
        // Unlike the reset in clearAppPreferences, this change is followed by a sync of the shared
        // state.
        CalvinorApplication.getState().sync();
    }

    public BaseHotelGroup getCurrentActiveItem(){
        return CalvinorApplication.getPreferences().getCurrentActiveItem();
    }

    public boolean hasSeenShowCaseAccounts() {
        return mHasSeenShowCaseAccounts;
    }

    public void setHasSeenShowCaseAccounts(boolean hasSeenShowCaseAccounts) {
        mHasSeenShowCaseAccounts = hasSeenShowCaseAccounts;
    }

    public static String getAppName() {
        // Cached after the first read of the app_name resource. setAppName overrides the cached
        // value, and passing null to it makes the next call read the resource again.
        if (sAppName == null) {
            sAppName = getInstance().getString(R.string.app_name);
        }
        return sAppName;
    }

    public static void setAppName(String appName) {
        sAppName = appName;
    }

    public List<NotificationHolder> getNotificationList() {
        // Created on first access. If setNotificationList stored null, the next call replaces it
        // with a new empty list.
        if(mNotificationList == null) {
            mNotificationList = new LinkedList<>();
        }
        return mNotificationList;
    }

    public void setNotificationList(List<NotificationHolder> notificationList) {
        // Keeps the caller's list object itself rather than copying its entries.
        mNotificationList = notificationList;
    }

    public void setAuth0Credentials(final Credentials credentials) {
        this.auth0Credentials = credentials;
    }

    public Credentials getAuth0Credentials() {
        return auth0Credentials;
    }
}
