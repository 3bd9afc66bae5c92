/*
 * Describes one review site: its display name, image name, website and URI, whether it allows
 * responses, plus reply text and reply email. getWebsiteName derives a short label from the
 * display name and the last dot-suffix of the website's host, and clone copies every field into a
 * new instance.
 */
package com.calvinor.revinateandroid.bo;

import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ReviewSite implements Cloneable {
    @JsonProperty("replyText")
    private String mReplyText;
    @JsonProperty("replyEmail")
    private String mReplyEmail;
    @JsonProperty("allowsResponse")
    private boolean mAllowsResponse;
    @JsonProperty("siteImageName")
    private String mSiteImageName;
    private String mUri;
    @JsonProperty("displayName")
    private String mDisplayName;
    private String mWebsite;

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getSiteImageName() {
        return mSiteImageName;
    }

    public void setSiteImageName(String siteImageName) {
        this.mSiteImageName = siteImageName;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        this.mWebsite = website;
    }

    public boolean isAllowsResponse() {
        return mAllowsResponse;
    }

    public void setAllowsResponse(boolean allowsResponse) {
        this.mAllowsResponse = allowsResponse;
    }

    public String getReplyText() {
        return mReplyText;
    }

    public void setReplyText(String replyText) {
        this.mReplyText = replyText;
    }

    public String getReplyEmail() {
        return mReplyEmail;
    }

    public void setReplyEmail(String replyEmail) {
        this.mReplyEmail = replyEmail;
    }

    @JsonIgnore
    public String getWebsiteName() {
        if (TextUtils.isEmpty(mWebsite))
            return "";
        // A website stored without a scheme is a bare host; a host without a dot adds nothing.
        Uri uri = Uri.parse(mWebsite.contains("://") ? mWebsite : "http://" + mWebsite);
        String host = uri.getHost();
        int dot = host.lastIndexOf(".");
        return new StringBuilder(mDisplayName).append(dot < 0 ? "" : host.substring(dot)).toString();
    }

    /**
     * Builds a fresh instance and copies all seven fields by reference instead of calling
     * super.clone(); any field added to the class must be copied here too.
     */
    @Override
    public ReviewSite clone() {
        ReviewSite reviewSite = new ReviewSite();
        reviewSite.mUri = mUri;
        reviewSite.mDisplayName = mDisplayName;
        reviewSite.mSiteImageName = mSiteImageName;
        reviewSite.mWebsite = mWebsite;
        reviewSite.mAllowsResponse = mAllowsResponse;
        reviewSite.mReplyText = mReplyText;
        reviewSite.mReplyEmail = mReplyEmail;
        return reviewSite;
    }
}
