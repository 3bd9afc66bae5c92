/*
 * Maps lower-case review-site keys to their logo drawable resources in a static, synchronized
 * Hashtable that is filled once when the class loads.
 */
package com.calvinor.revinateandroid.util;

import com.calvinor.revinateandroid.R;

import java.util.Hashtable;

public class ReviewImageResource {
    private static final String TRIPADVISOR = "tripadvisor";
    private static final String PRICELINE = "priceline";
    private static final String YELP = "yelp";
    private static final String ORBITZ = "orbitz";
    private static final String EXPEDIA = "expedia";
    private static final String HOTELS = "hotels";
    private static final String BOOKING = "booking";
    private static final String GOOGLE = "google";

    /**
     * Public constant kept alongside the map; it is not one of the map's keys.
     */
    public static final String CALVINOR_SURVEYS_ID = "10002";

    /**
     * Lookups need an exact key match. An unlisted site or a key with different case returns null
     * rather than a default logo. A null key throws NullPointerException.
     */
    public final static Hashtable<String, Integer> mLogoImageResource = new Hashtable<>();
    static {
        mLogoImageResource.put(TRIPADVISOR, R.drawable.logo_tripadvisor_small);
        mLogoImageResource.put(ORBITZ, R.drawable.logo_orbitz_small);
        mLogoImageResource.put(GOOGLE, R.drawable.logo_list_google);
        mLogoImageResource.put(YELP, R.drawable.logo_yelp);
        mLogoImageResource.put(PRICELINE, R.drawable.logo_priceline);
        mLogoImageResource.put(EXPEDIA, R.drawable.logo_list_expedia);
        mLogoImageResource.put(BOOKING, R.drawable.logo_list_booking);
        mLogoImageResource.put(HOTELS, R.drawable.logo_list_hotels);
    }
}
