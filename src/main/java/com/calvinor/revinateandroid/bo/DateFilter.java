package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A date filter preset: a label and the query fragment (e.g. "date=start..end") added to list URLs.
 */
public class DateFilter {
    @JsonProperty("displayName")
    private String mDisplayName;
    @JsonProperty("queryParam")
    private String mQueryParam;

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getQueryParam() {
        return mQueryParam;
    }

    @Override
    public String toString() {
        return mDisplayName;
    }
}
