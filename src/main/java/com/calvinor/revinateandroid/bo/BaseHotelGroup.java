package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Data holder for an account item read from JSON by Jackson. The annotated fields map keys such as
 * name, uri, reviews and snapshots to strings. The boolean hotel key tells a single hotel from a
 * group, and getReviewEndpointParam turns that flag into a query prefix. The menu position and
 * header title carry no annotation and are set in code.
 */
public class BaseHotelGroup{
    /**
     * The annotations fix the JSON keys, so renaming a field leaves its key unchanged, but editing
     * an annotation value changes the key that is read.
     */
    @JsonProperty("name")
    protected String mName;
    /**
     * mUri, mHotels, mSocialMediaAccounts and mSocialMedia are private and the rest are protected,
     * so subclasses have to use getters for these four.
     */
    @JsonProperty("uri")
    private String mUri;
    @JsonProperty("responseTemplates")
    protected String mResponseTemplates;
    @JsonProperty("reviews")
    protected String mReviews;
    @JsonProperty("reviewSites")
    protected String mReviewSites;
    @JsonProperty("hotels")
    private String mHotels;
    @JsonProperty("savedReviews")
    protected String mSavedReviews;
    @JsonProperty("users")
    protected String mUsers;
    @JsonProperty("displayName")
    protected String mDisplayName;
    @JsonProperty("accountType")
    protected String mAccountType;
    /**
     * Read from the JSON key "hotel". It stays false when the key is absent, which makes
     * getReviewEndpointParam treat the item as a group.
     */
    @JsonProperty("hotel")
    protected boolean mIsHotel;
    @JsonProperty("socialMediaAccounts")
    private String mSocialMediaAccounts;
    @JsonProperty("savedMentions")
    protected String mSavedMentions;
    @JsonProperty("socialMedia")
    private String mSocialMedia;
    @JsonProperty("snapshots")
    protected String mSnapshots;
    @JsonProperty("overviewSnapshot")
    protected String mOverviewSnapshot;
    @JsonProperty("engagementSnapshot")
    protected String mEngagementSnapshot;
    @JsonProperty("sentimentSnapshot")
    protected String mSentimentSnapshot;
    @JsonProperty("searchFolders")
    protected String mSearchFolders;
    @JsonProperty("surveys")
    protected String mSurveys;

    /**
     * These have no annotation; Jackson can still detect them through the public getters and
     * setters under the names menuPosition and headerTitle.
     */
    protected int mMenuPosition;
    protected String mHeaderTitle;

    public String getHotels() {
        return mHotels;
    }

    public void setHotels(String hotelsEndpoint) {
        mHotels = hotelsEndpoint;
    }

    public int getMenuPosition(){
        return mMenuPosition;
    }

    public void setMenuPosition(int position){
        this.mMenuPosition = position;
    }

    public String getHeaderTitle(){
        return mHeaderTitle;
    }

    public void setHeaderTitle(String headerTitle){
        this.mHeaderTitle = headerTitle;
    }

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

    public String getName(){
        return mName;
    }

    public void setName(String name){
        this.mName = name;
    }

    public String getReviews() {
        return mReviews;
    }

    public void setReviews(String reviewsEndpoint) {
        mReviews = reviewsEndpoint;
    }

    public String getReviewSites() {
        return mReviewSites;
    }

    public void setReviewSites(String reviewSitesEndpoint) {
        mReviewSites = reviewSitesEndpoint;
    }

    public String getSavedReviews() {
        return mSavedReviews;
    }

    public void setSavedReviews(String savedReviewsEndpoint) {
        mSavedReviews = savedReviewsEndpoint;
    }

    public String getSavedMentions() {
        return mSavedMentions;
    }

    public void setSavedMentions(String savedMentionsEndpoint) {
        mSavedMentions = savedMentionsEndpoint;
    }

    public String getUsers() {
        return mUsers;
    }

    public void setUsers(String usersEndpoint) {
        mUsers = usersEndpoint;
    }

    public String getSnapshots() {
        return mSnapshots;
    }

    public void setSnapshots(String snapshotsEndpoint) {
        mSnapshots  = snapshotsEndpoint;
    }

    public String getOverviewSnapshot(){
        return mOverviewSnapshot;
    }

    public void setOverviewSnapshot(String overviewSnapshot) {
        this.mOverviewSnapshot = overviewSnapshot;
    }

    public String getEngagementSnapshot(){
        return mEngagementSnapshot;
    }

    public void setEngagementSnapshot(String engagementSnapshot) {
        this.mEngagementSnapshot = engagementSnapshot;
    }

    public String getSentimentSnapshot(){
        return mSentimentSnapshot;
    }

    public void setSentimentSnapshot(String sentimentSnapshot) {
        this.mSentimentSnapshot = sentimentSnapshot;
    }

    public String getSearchFolders() {
        return mSearchFolders;
    }

    public void setSearchFolders(String searchFoldersEndpoint) {
        mSearchFolders = searchFoldersEndpoint;
    }

    public String getSurveys() {
        return mSurveys;
    }

    public void setSurveys(String surveyEndpoint) {
        mSurveys = surveyEndpoint;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public void setAccountType(String accountType) {
        mAccountType = accountType;
    }

    public boolean isHotel() {
        return mIsHotel;
    }

    /**
     * The setter's name differs from the JSON key "hotel" that the field annotation uses.
     */
    public void setIsHotel(boolean isHotel) {
        mIsHotel = isHotel;
    }

    public String getResponseTemplates() {
        return mResponseTemplates;
    }

    public void setResponseTemplates(String responseTemplatesEndpoint) {
        this.mResponseTemplates = responseTemplatesEndpoint;
    }

    public String getSocialMediaAccounts() {
        return mSocialMediaAccounts;
    }

    public void setSocialMediaAccounts(String mSocialMediaAccounts) {
        this.mSocialMediaAccounts = mSocialMediaAccounts;
    }

    public String getSocialMedia() {
        return mSocialMedia;
    }

    public void setSocialMedia(String mSocialMedia) {
        this.mSocialMedia = mSocialMedia;
    }

    /**
     * The prefix ends with "=" so a value can follow it directly: with mIsHotel true and "42"
     * appended the result is "hotel=42", and with it false "7" gives "group=7".
     */
    public String getReviewEndpointParam() {
        return mIsHotel ? "hotel=" : "group=";
    }
}
