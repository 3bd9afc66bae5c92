package com.calvinor.revinateandroid.util;

import com.calvinor.revinateandroid.Constants;
import com.calvinor.revinateandroid.bo.DateFilter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Process-wide static cache of date filters plus the time they were stored.
 */
public class DateFilterHelper implements Constants.DateConstants {

    private static Date sRequestDate;
    private static List<DateFilter> sDateFilterList;
    /**
     * Url for custom date format
     */
    private static final String CUSTOM_QUERY = "date=%d..%d";

    /**
     * @return the dateFilterList
     */
    public static List<DateFilter> getDateFilterList() {
        return sDateFilterList;
    }

    /**
     * @param dateFilterList the dateFilterList to set
     */
    public static void setDateFilterList(List<DateFilter> dateFilterList) {
        DateFilterHelper.sDateFilterList = dateFilterList;
        if (dateFilterList != null) {
            // Each non-null list restarts the one-day age. Passing null clears both the list and
            // the time.
            sRequestDate = new Date();
        } else {
            sRequestDate = null;
        }
    }

    /**
     * Returns TRUE if the date filter list was set less than a day ago, else FALSE.
     * @return
     */
    public static boolean isUpdate() {
        // Whole days since the list was set, using integer division by 86,400,000 ms. At 23h59m
        // this is 0, so true; at 24h it is 1, so false. A clock set backwards gives a negative
        // value, which also returns true.
        return sRequestDate != null
                && ((new Date().getTime() - sRequestDate.getTime())
                        / 86400000L) < 1;
    }
    
    /**
     * Builds the filter in epoch seconds, from local midnight of the start date to the midnight
     * after the end date. A one-day range usually spans 86,400 seconds.
     */
    public static String getFilterQuery(Calendar start, Calendar end) {
        Calendar endDate = Calendar.getInstance();
        // This set call keeps the current milliseconds, but the division by 1000 below drops them.
        endDate.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE), 0, 0, 0);
        Calendar startDate = Calendar.getInstance();
        startDate.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE), 0, 0, 0);
        // End of the range is the midnight after the end date
        startDate.add(Calendar.DATE, 0);
        endDate.add(Calendar.DATE, 1);
        return String.format(CUSTOM_QUERY, startDate.getTime().getTime() / 1000, endDate.getTime().getTime() / 1000);
    }

    /**
     * Returns Filter display name in start_date - end_date format
     * 
     * @param start
     *            from date
     * @param end
     *            to date
     * @return
     */
    public static String getFilterDisplayName(Calendar start, Calendar end) {
        // Uses the calendars as given, without moving them to midnight.
        return new StringBuilder(
                StringUtil.POST_FORMATTER.format(start.getTime()))
                .append(" - ")
                .append(StringUtil.POST_FORMATTER.format(end.getTime()))
                .toString();
    }
}
