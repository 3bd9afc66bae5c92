/*
 * Holds one review as read from JSON by Jackson, together with its site, hotel, response, ticket,
 * survey and status flags. Several flags arrive as strings and pass through StringUtil.toBoolean
 * in String-typed setters, while the two dates and the subrating map go through custom
 * deserializers. Callers read the fields through getters and setters. clone() builds a separate
 * copy for editing: nested objects are copied through their own clone methods, while dates and the
 * subrating map stay shared with the source.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.calvinor.revinateandroid.net.UnixTimeDeserializer;
import com.calvinor.revinateandroid.ui.SubRatingDeserializer;
import com.calvinor.revinateandroid.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * JSON keys with no matching field or setter are skipped instead of failing deserialization, so
 * new server fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompetitorReview implements Cloneable {
    private String mUri;
    private String mTitle;
    private String mBody;
    private String mAuthor;
    @JsonProperty("authorLocation")
    private String mAuthorLocation;
    /**
     * Both dates are built by UnixTimeDeserializer instead of Jackson's default date handling.
     * clone() copies these Date references, so calling setTime on one copy's date also changes the
     * other copy.
     */
    @JsonProperty("reviewDate")
    @JsonDeserialize(using = UnixTimeDeserializer.class)
    private Date mReviewDate;
    @JsonProperty("dateCollected")
    @JsonDeserialize(using = UnixTimeDeserializer.class)
    private Date mDateCollected;
    private float mRating;
    /**
     * Boolean wrapper rather than a primitive, so it stays null when the JSON omits it;
     * isRecommends() can then return null.
     */
    private Boolean mRecommends;
    private String mProperty;
    private StringHotel mHotel;
    @JsonProperty("reviewSite")
    private ReviewSite mReviewSite;
    @JsonProperty("replyUrl")
    private String mReplyUrl;
    @JsonProperty("reviewUrl")
    private String mReviewUrl;
    @JsonProperty("crawledUrl")
    private String mCrawledUrl;
    private ReviewResponse mResponse;
    /**
     * Built by SubRatingDeserializer into a map of names to integer scores. clone() hands the same
     * map instance to the copy, so changes to it show in both reviews.
     */
    @JsonDeserialize(using = SubRatingDeserializer.class)
    private Map<String, Integer> mSubratings;
    @JsonProperty("tickets")
    private String mTickets;
    @JsonProperty("tripType")
    private String mTripType;
    private Boolean mShared;
    private boolean mPosted;
    private boolean mReplied;
    @JsonProperty("ticketed")
    private boolean mTicketed;
    @JsonProperty("responseDisallowed")
    private boolean mResponseDisallowed;
    private boolean mSaved;
    /**
     * Takes the JSON value as a String and converts it with StringUtil.toBoolean;
     * setSaved(boolean) is the typed setter for code that already holds a boolean.
     */
    @JsonProperty("saved")
    public void setSaved(String value) {
        mSaved = StringUtil.toBoolean(value);
    }
    @JsonProperty("competitor")
    private boolean mCompetitor;
    /**
     * Converts the JSON string value through StringUtil.toBoolean into the primitive flag.
     */
    public void setTicketed(String value) {
        mTicketed = StringUtil.toBoolean(value);
    }
    /**
     * Excluded from JSON and has no accessor in this class; clone() still carries it over to the
     * copy.
     */
    @JsonIgnore
    private String ticket;
    /**
     * String form of the competitor flag. It is converted with StringUtil.toBoolean, and
     * isCompetitor() reads the result. No boolean setter exists for it.
     */
    public void setCompetitor(String value) {
        mCompetitor = StringUtil.toBoolean(value);
    }
    @JsonProperty("ticket")
    private Ticket mTicketInfo;
    @JsonProperty("surveyTopicAnswers")
    private List<SurveyTopicAnswers> mAnswerList;
    @JsonProperty("markedResponse")
    private MarkedResponse mMarkedResponse;
    @JsonProperty("survey")
    private Survey survey;
    @JsonProperty("surveyChannel")
    private SurveyChannel mSurveyChannel;
    /**
     * Excluded from JSON, so a parsed review always starts with true. Only setTranslate changes
     * it, and clone() keeps the current value.
     */
    @JsonIgnore
    private boolean isTranslate=true;

    public boolean isTranslate() {
        return isTranslate;
    }

    public void setTranslate(boolean translate) {
        isTranslate = translate;
    }

    public Survey getSurvey() {
        return survey;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    public List<SurveyTopicAnswers> getAnswerList() {
        return mAnswerList;
    }

    public void setAnswerList(List<SurveyTopicAnswers> answerList) {
        mAnswerList = answerList;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getAuthorLocation() {
        return mAuthorLocation;
    }

    public void setAuthorLocation(String authorLocation) {
        mAuthorLocation = authorLocation;
    }

    public Date getReviewDate() {
        return mReviewDate;
    }

    public void setReviewDate(Date reviewDate) {
        mReviewDate = reviewDate;
    }

    public Date getDateCollected() {
        return mDateCollected;
    }

    public void setDateCollected(Date dateCollected) {
        mDateCollected = dateCollected;
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        mRating = rating;
    }

    public String getProperty() {
        return mProperty;
    }

    public void setProperty(String property) {
        mProperty = property;
    }

    public StringHotel getHotel() {
        return mHotel;
    }

    public void setHotel(StringHotel hotel) {
        mHotel = hotel;
    }

    public ReviewSite getReviewSite() {
        return mReviewSite;
    }

    public void setReviewSite(ReviewSite reviewSite) {
        mReviewSite = reviewSite;
    }

    public String getReplyUrl() {
        return mReplyUrl;
    }

    public void setReplyUrl(String replyUrl) {
        mReplyUrl = replyUrl;
    }

    public String getReviewUrl() {
        return mReviewUrl;
    }

    public void setReviewUrl(String reviewUrl) {
        mReviewUrl = reviewUrl;
    }

    public String getCrawledUrl() {
        return mCrawledUrl;
    }

    public void setCrawledUrl(String crawledUrl) {
        mCrawledUrl = crawledUrl;
    }

    public Map<String, Integer> getSubratings() {
        return mSubratings;
    }

    public void setSubratings(Map<String, Integer> subratings) {
        mSubratings = subratings;
    }

    public String getTickets() {
        return mTickets;
    }

    public void setTickets(String tickets) {
        mTickets = tickets;
    }

    public boolean isResponseDisallowed() {
        return mResponseDisallowed;
    }

    public void setResponseDisallowed(boolean responseDisallowed) {
        mResponseDisallowed = responseDisallowed;
    }

    public String getTripType() {
        return mTripType;
    }

    public void setTripType(String tripType) {
        mTripType = tripType;
    }

    public boolean isCompetitor() {
        return mCompetitor;
    }

    public boolean isSaved() {
        return mSaved;
    }

    public void setSaved(boolean saved) {
        mSaved = saved;
    }

    public boolean isTicketed() {
        return mTicketed;
    }

    public boolean isReplied() {
        return mReplied;
    }

    /**
     * Only a String setter exists for this flag, so code must pass a string that
     * StringUtil.toBoolean accepts.
     */
    public void setReplied(String value) {
        mReplied = StringUtil.toBoolean(value);
    }

    public boolean isPosted() {
        return mPosted;
    }

    /**
     * Like setReplied, this takes the flag as a String for StringUtil.toBoolean to convert.
     */
    public void setPosted(String value) {
        mPosted = StringUtil.toBoolean(value);
    }

    /**
     * Returns the wrapper, which is null when the value was never set; unboxing that null into a
     * boolean throws NullPointerException.
     */
    public Boolean isShared() {
        return mShared;
    }

    public void setShared(boolean shared) {
        mShared = shared;
    }

    public Boolean isRecommends() {
        return mRecommends;
    }

    public void setRecommends(boolean recommends) {
        mRecommends = recommends;
    }

    public MarkedResponse getMarkedResponse() {
        return mMarkedResponse;
    }

    public void setMarkedResponse(MarkedResponse markedResponse) {
        this.mMarkedResponse = markedResponse;
    }

    public ReviewResponse getResponse() {
        return mResponse;
    }

    public void setResponse(ReviewResponse response) {
        this.mResponse = response;
    }

    public Ticket getTicketInfo() {
        return mTicketInfo;
    }

    public void setTicketInfo(Ticket ticketInfo) {
        this.mTicketInfo = ticketInfo;
    }

    public void setSurveyChannel(SurveyChannel surveyChannel) {
        mSurveyChannel = surveyChannel;
    }

    public SurveyChannel getSurveyChannel() {
        return mSurveyChannel;
    }

    /**
     * Fills a new instance field by field instead of calling super.clone(). Each nested object is
     * copied through its own clone only when it is non-null, and a null stays null. Strings,
     * Boolean wrappers and primitives are copied as they are. Dates and the subrating map are
     * shared with the source.
     */
    @Override
    public CompetitorReview clone() {
        CompetitorReview newReview = new CompetitorReview();
        newReview.mUri = mUri;
        newReview.mTitle = mTitle;
        newReview.mBody = mBody;
        newReview.mAuthor = mAuthor;
        newReview.mAuthorLocation = mAuthorLocation;
        newReview.mReviewDate = mReviewDate;
        newReview.mDateCollected = mDateCollected;
        newReview.mRating = mRating;
        newReview.mMarkedResponse = mMarkedResponse == null ? null : mMarkedResponse.clone();
        newReview.mRecommends = mRecommends;
        newReview.mProperty = mProperty;
        newReview.mHotel = mHotel == null ? null : mHotel.clone();
        newReview.mReviewSite = mReviewSite == null ? null : mReviewSite.clone();
        newReview.mReplyUrl = mReplyUrl;
        newReview.mReviewUrl = mReviewUrl;
        newReview.mCrawledUrl = mCrawledUrl;
        newReview.mResponse = mResponse == null ? null : mResponse.clone();
        newReview.mSubratings = mSubratings;
        newReview.mTickets = mTickets;
        newReview.mTripType = mTripType;
        newReview.mTicketInfo = mTicketInfo == null ? null : mTicketInfo.clone();
        newReview.mShared = mShared;
        newReview.mPosted = mPosted;
        newReview.mReplied = mReplied;
        newReview.mTicketed = mTicketed;
        newReview.mResponseDisallowed = mResponseDisallowed;
        newReview.ticket = ticket;
        newReview.mSaved = mSaved;
        newReview.mCompetitor = mCompetitor;
        // A null answer list stays null in the copy. A list with entries gets a new ArrayList
        // holding a clone of each entry, so two answers in the source give two new answers. A null
        // entry inside the list would throw at sta.clone().
        List<SurveyTopicAnswers> surveyTopicAnswersList = null;
        if (mAnswerList != null) {
            surveyTopicAnswersList = new ArrayList<>();
            for (SurveyTopicAnswers sta : mAnswerList) {
                surveyTopicAnswersList.add(sta.clone());
            }
        }
        newReview.mAnswerList = surveyTopicAnswersList;
        newReview.survey = survey == null ? null : survey.clone();
        newReview.isTranslate = isTranslate;
        newReview.mSurveyChannel = mSurveyChannel != null ? mSurveyChannel.clone() : null;
        return newReview;
    }
}
