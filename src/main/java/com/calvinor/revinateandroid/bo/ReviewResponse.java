/*
 * Holds a review's posted reply as Jackson maps it from body, author and a Unix-time date, with a
 * field-by-field copy method.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.calvinor.revinateandroid.net.UnixTimeDeserializer;

import java.util.Date;

/**
 * The posted public reply of a review. The Date is shared by clone().
 */
public class ReviewResponse implements Cloneable {
    @JsonProperty("body")
    private String mBody;
    @JsonProperty("author")
    private String mAuthor;
    /**
     * The JSON value is Unix seconds, so 1500000000 becomes 1500000000000 ms; values above 10^11
     * are taken as milliseconds as they are.
     */
    @JsonProperty("date")
    @JsonDeserialize(using = UnixTimeDeserializer.class)
    private Date mDate;

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public Date getDate() {
        return mDate;
    }

    @Override
    public ReviewResponse clone() {
        ReviewResponse response = new ReviewResponse();
        response.mBody = mBody;
        response.mAuthor = mAuthor;
        response.mDate = mDate;
        return response;
    }
}
