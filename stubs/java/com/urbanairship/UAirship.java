// Stand-in for the Urban Airship SDK's UAirship (push service, not available here): an in-memory holder of what the
// app tells it (current screen, notifications on/off, named user); no network, so no push token is ever issued.
package com.urbanairship;

public class UAirship {
    private static final UAirship sShared = new UAirship();
    private final Analytics mAnalytics = new Analytics();
    private final PushManager mPushManager = new PushManager();
    private final NamedUser mNamedUser = new NamedUser();

    public static UAirship shared() {
        return sShared;
    }

    public Analytics getAnalytics() {
        return mAnalytics;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }

    public NamedUser getNamedUser() {
        return mNamedUser;
    }

    public static class Analytics {
        private String mCurrentScreen;

        public void trackScreen(String screen) {
            mCurrentScreen = screen;
        }
    }

    public static class PushManager {
        private boolean mUserNotificationsEnabled;

        public void setUserNotificationsEnabled(boolean enabled) {
            mUserNotificationsEnabled = enabled;
        }

        public String getPushToken() {
            return null;
        }
    }

    public static class NamedUser {
        private String mId;

        public void setId(String id) {
            mId = id;
        }
    }
}
