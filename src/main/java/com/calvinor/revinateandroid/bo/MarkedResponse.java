/*
 * Holds a response body with its creation time, a ticket string and the user who made it. It is
 * read from JSON and copied when a CompetitorReview is cloned.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class MarkedResponse implements Cloneable {
    @JsonProperty("responseBody")
    private String mResponseBody;
    /**
     * Unlike the dates in CompetitorReview, this Date uses Jackson's default date handling, with
     * no custom deserializer.
     */
    @JsonProperty("createdAt")
    private Date mCreatedAt;
    private String mTicket;
    private User mUser;


    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.mCreatedAt = createdAt;
    }

    public String getResponseBody() {
        return mResponseBody;
    }

    public void setResponseBody(String body) {
        this.mResponseBody = body;
    }

    public String getTicket() {
        return mTicket;
    }

    public void setTicket(String ticket) {
        this.mTicket = ticket;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    /**
     * Shares the Date reference and the Strings, but copies the user through User.clone() when
     * there is one. A null user stays null.
     */
    public MarkedResponse clone(){
        MarkedResponse markedResponse = new MarkedResponse();
        markedResponse.mCreatedAt = mCreatedAt;
        markedResponse.mResponseBody = mResponseBody;
        markedResponse.mTicket = mTicket;
        markedResponse.mUser = mUser == null ? null :mUser.clone();
        return markedResponse;
    }

}
