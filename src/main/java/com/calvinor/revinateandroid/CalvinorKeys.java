/*
 * Holds static string constants: an API token, a push sender ID, app keys and secrets for
 * production and development, per-build app IDs, and the push transport name.
 */
package com.calvinor.revinateandroid;

public class CalvinorKeys {

    public static final String API_TOKEN = "YOUR_API_TOKEN";

    /**
     * production keys
     */
    public static final String GCM_SENDER = "YOUR_GCM_SENDER_ID";
    public static final String US_PRODUCTION_APP_KEY = "YOUR_PRODUCTION_APP_KEY";
    public static final String US_PRODUCTION_APP_SECRET = "YOUR_PRODUCTION_APP_SECRET";
    public static final String CRITTERCISM_APP_ID_PRODUCTION = "YOUR_CRITTERCISM_APP_ID_PRODUCTION";

    /**
     * develop keys
     */
    public static final String US_DEVELOP_APP_KEY = "YOUR_DEVELOP_APP_KEY";
    public static final String US_DEVELOP_APP_SECRET = "YOUR_DEVELOP_APP_SECRET";

    public static final String CRITTERCISM_APP_ID_DEVELOP = "YOUR_CRITTERCISM_APP_ID_DEVELOP";

    public static final String URBAN_AIRSHIP_TRANSPORT = "gcm";

}
