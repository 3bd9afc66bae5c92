/*
 * Pairs a timestamp with a count. The no-argument constructor and setters let Jackson fill it from
 * JSON, while the two-argument constructor builds one directly; only the timestamp carries an
 * explicit JSON name.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class ReviewBadge {
    @JsonProperty("timeStamp")
    private Date mTimeStamp;
    private int mCount;

    public ReviewBadge() {
    }

    public ReviewBadge(Date timeStamp, int count) {
        this.mTimeStamp = timeStamp;
        this.mCount = count;
    }

    public Date getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(Date mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int mCount) {
        this.mCount = mCount;
    }
}
