/*
 * Models a review alert setting read from JSON: the user, hotel or group it covers, its review
 * sites, view type and query, and whether and how its owner is notified. Notifications splits
 * delivery into an apn channel and an email channel, each an EmailApn holding one notify flag.
 * Both boolean flags take a String from JSON, converted by StringUtil.toBoolean, while code can
 * set them through a plain boolean overload.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvinor.revinateandroid.util.StringUtil;

import java.util.List;

public class Review extends BaseMenuItemObject {
    @JsonProperty("user")
    private String mUser;
    @JsonProperty("hotel")
    private String mHotel;
    @JsonProperty("group")
    private String mGroup;
    @JsonProperty("notifiable")
    private boolean mNotifiable;
    @JsonProperty("notifications")
    private Notifications mNotifications;
    @JsonProperty("reviewSites")
    private List<String> mReviewSites;
    @JsonProperty("viewType")
    private String mViewType;
    @JsonProperty("query")
    private String mQuery;

    public String getUser() {
        return mUser;
    }

    public void setUser(String user) {
        this.mUser = user;
    }

    public String getHotel() {
        return mHotel;
    }

    public void setHotel(String hotel) {
        this.mHotel = hotel;
    }

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String group) {
        this.mGroup = group;
    }

    /**
     * Boxes the primitive field, so this never returns null; it is false until set.
     */
    public Boolean getNotifiable() {
        return mNotifiable;
    }

    /**
     * This String overload carries the JSON annotation and converts the text with
     * StringUtil.toBoolean; the boolean overload below sets the field directly from code.
     */
    @JsonProperty("notifiable")
    public void setNotifiable(String notifiable) {
        this.mNotifiable = StringUtil.toBoolean(notifiable);
    }

    public void setNotifiable(boolean notifiable) {
        this.mNotifiable = notifiable;
    }

    public Notifications getNotifications() {
        return mNotifications;
    }

    public void setNotifications(Notifications notifications) {
        this.mNotifications = notifications;
    }

    public List<String> getReviewSites() {
        return mReviewSites;
    }

    public void setReviewSites(List<String> reviewSites) {
        this.mReviewSites = reviewSites;
    }

    public String getViewType() {
        return mViewType;
    }

    public void setViewType(String viewType) {
        this.mViewType = viewType;
    }

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        this.mQuery = query;
    }

    public static class Notifications {
        @JsonProperty("apn")
        private EmailApn mApn;
        @JsonProperty("email")
        private EmailApn mEmail;

        @JsonIgnore
        public EmailApn getEmail() {
            return mEmail;
        }

        public void setEmail(EmailApn email) {
            this.mEmail = email;
        }

        public EmailApn getApn() {
            return mApn;
        }

        public void setApn(EmailApn apn) {
            this.mApn = apn;
        }

        public static class EmailApn {
            @JsonProperty("notify")
            private boolean mNotify;

            public
		    boolean
		    isNotify() {
                return mNotify;
            }

            /**
             * JSON-facing String form of the flag, converted by StringUtil.toBoolean; the boolean
             * overload below is for code.
             */
            @JsonProperty("notify")
            public void setNotify(String mNotify) {
                this.mNotify = StringUtil.toBoolean(mNotify);
            }

            @JsonIgnore
            public boolean toggleNotify() {
                mNotify = !mNotify;
                return mNotify;
            }

            public void setNotify(boolean mNotify) {
                this.mNotify = mNotify;
            }
        }
    }
}
