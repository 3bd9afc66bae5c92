package com.crittercism.app;

import android.content.Context;

/**
 * Stand-in for the Crittercism crash-reporting service, which can't be had here (the served agent refuses the app's
 * placeholder app id and reports to its own servers). It sends nothing.
 */
public final class Crittercism {
    private Crittercism() {
    }

    public static void initialize(Context context, String appId) {
    }

    public static void setUsername(String username) {
    }
}
