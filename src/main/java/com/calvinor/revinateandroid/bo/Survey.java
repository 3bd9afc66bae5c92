/*
 * Holds one survey record that Jackson builds from JSON. Each private field takes the value of the
 * snake_case key named in its annotation, and the public accessors read and replace those fields.
 * Four timestamps are built by UnixTimeDeserializer instead of Jackson's own Date handling, while
 * the check-in and check-out dates stay as raw strings. The nested guest stay object is the only
 * part that clone() copies into a new instance; every other field in the copy holds the same value
 * or reference as the original.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.calvinor.revinateandroid.net.UnixTimeDeserializer;

import java.util.Date;

/**
 * Binding needs no setters, because the annotations sit on the fields. A key missing from the JSON
 * leaves longs and ints at 0 and references at null, so callers must tell an absent id from a real
 * zero themselves.
 */
public class Survey {
    @JsonProperty("survey_review_id")
    private long mSurveyReviewId;
    
    @JsonProperty("survey_id")
    private long mSurveyId;
        
    @JsonProperty("survey_channel_id")
    private long mSurveyChannelId;
    
    @JsonProperty("survey_channel_type")
    private String mSurveyChannelType;
    
    @JsonProperty("survey_channel_name")
    private String mSurveyChannelName;
    
    @JsonProperty("survey_questionnaire_id")
    private long mSurveyQuestionnaireId;
    
    @JsonProperty("survey_version")
    private int mSurveyVersion;
    
    @JsonProperty("lang_id")
    private int mLangId;
    
    @JsonProperty("lang_name")
    private String mLangName;
    
    @JsonProperty("syndicated_to")
    private int mSyndicatedTo;
    
    @JsonProperty("author_ip")
    private String mAuthorIp;
    
    /**
     * Kept as the raw string from the "nps" key. Nothing here parses it as a number, so a value
     * arrives unchanged, or as null when the key is absent.
     */
    @JsonProperty("nps")
    private String mNps;
    
    @JsonProperty("survey_guest_id")
    private long mSurveyGuestId;
    
    @JsonProperty("survey_guest_stay_id")
    private long mSurveyGuestStayId;
    
    /**
     * Unlike the four Date fields, the stay dates keep the JSON text exactly as given, so any
     * comparison or formatting must parse them first.
     */
    @JsonProperty("checkin_date")
    private String mCheckInDate;
    
    @JsonProperty("checkout_date")
    private String mCheckOutDate;
    
    /**
     * Only fields that carry this annotation go through UnixTimeDeserializer. A new timestamp
     * field needs the same annotation, or Jackson falls back to its default Date conversion.
     */
    @JsonProperty("date_survey")
    @JsonDeserialize(using = UnixTimeDeserializer.class)
    private Date mSurveyDate;
       
    @JsonProperty("date_survey_sent")
    @JsonDeserialize(using = UnixTimeDeserializer.class)
    private Date mSurveySentDate;
    
    @JsonProperty("privacy")
    private String mPrivacy;
    
    /**
     * This id is a String, unlike the numeric survey, channel and guest ids above.
     */
    @JsonProperty("id")
    private String mId;
    
    @JsonProperty("hash")
    private String mHash;
    
    @JsonProperty("created_at")
    @JsonDeserialize(using = UnixTimeDeserializer.class)
    private Date mCreateDate;
    
    @JsonProperty("updated_at")    
    @JsonDeserialize(using = UnixTimeDeserializer.class)
    private Date mUpdateDate;
    
    @JsonProperty("environment")
    private String mEnvironment;
    
    /**
     * The one field without the m prefix, and the only nested object here; it is null when the
     * JSON has no "guest_stay_info" key.
     */
    @JsonProperty("guest_stay_info")
    private SurveyGuestStayInfo surveyGuestStayInfo;
    
    
    
    public SurveyGuestStayInfo getSurveyGuestStayInfo() {
        return surveyGuestStayInfo;
    }

    public void setSurveyGuestStayInfo(SurveyGuestStayInfo surveyGuestStayInfo) {
        this.surveyGuestStayInfo = surveyGuestStayInfo;
    }

    public long getSurveyReviewId() {
        return mSurveyReviewId;
    }

    public void setSurveyReviewId(long mSurveyReviewId) {
        this.mSurveyReviewId = mSurveyReviewId;
    }

    public long getSurveyId() {
        return mSurveyId;
    }

    public void setSurveyId(long mSurveyId) {
        this.mSurveyId = mSurveyId;
    }

    public long getSurveyChannelId() {
        return mSurveyChannelId;
    }

    public void setSurveyChannelId(long mSurveyChannelId) {
        this.mSurveyChannelId = mSurveyChannelId;
    }

    public String getSurveyChannelType() {
        return mSurveyChannelType;
    }

    public void setSurveyChannelType(String mSurveyChannelType) {
        this.mSurveyChannelType = mSurveyChannelType;
    }

    public String getSurveyChannelName() {
        return mSurveyChannelName;
    }

    public void setSurveyChannelName(String mSurveyChannelName) {
        this.mSurveyChannelName = mSurveyChannelName;
    }

    public long getSurveyQuestionnaireId() {
        return mSurveyQuestionnaireId;
    }

    public void setSurveyQuestionnaireId(long mSurveyQuestionnaireId) {
        this.mSurveyQuestionnaireId = mSurveyQuestionnaireId;
    }

    public int getSurveyVersion() {
        return mSurveyVersion;
    }

    public void setSurveyVersion(int mSurveyVersion) {
        this.mSurveyVersion = mSurveyVersion;
    }

    public int getLangId() {
        return mLangId;
    }

    public void setLangId(int mLangId) {
        this.mLangId = mLangId;
    }

    public String getLangName() {
        return mLangName;
    }

    public void setLangName(String mLangName) {
        this.mLangName = mLangName;
    }

    public int getSyndicatedTo() {
        return mSyndicatedTo;
    }

    public void setSyndicatedTo(int mSyndicatedTo) {
        this.mSyndicatedTo = mSyndicatedTo;
    }

    public String getAuthorIp() {
        return mAuthorIp;
    }

    public void setAuthorIp(String mAuthorIp) {
        this.mAuthorIp = mAuthorIp;
    }

    public String getNps() {
        return mNps;
    }

    public void setNps(String mNps) {
        this.mNps = mNps;
    }

    public long getSurveyGuestId() {
        return mSurveyGuestId;
    }

    public void setSurveyGuestId(long mSurveyGuestId) {
        this.mSurveyGuestId = mSurveyGuestId;
    }

    public long getSurveyGuestStayId() {
        return mSurveyGuestStayId;
    }

    public void setSurveyGuestStayId(long mSurveyGuestStayId) {
        this.mSurveyGuestStayId = mSurveyGuestStayId;
    }

    public String getCheckInDate() {
        return mCheckInDate;
    }

    public void setCheckInDate(String mCheckInDate) {
        this.mCheckInDate = mCheckInDate;
    }

    public String getCheckOutDate() {
        return mCheckOutDate;
    }

    public void setCheckOutDate(String mCheckOutDate) {
        this.mCheckOutDate = mCheckOutDate;
    }

    public Date getSurveyDate() {
        return mSurveyDate;
    }

    public void setSurveyDate(Date mSurveyDate) {
        this.mSurveyDate = mSurveyDate;
    }

    public Date getSurveySentDate() {
        return mSurveySentDate;
    }

    public void setSurveySentDate(Date mSurveySentDate) {
        this.mSurveySentDate = mSurveySentDate;
    }

    public String getPrivacy() {
        return mPrivacy;
    }

    public void setPrivacy(String mPrivacy) {
        this.mPrivacy = mPrivacy;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getHash() {
        return mHash;
    }

    public void setHash(String mHash) {
        this.mHash = mHash;
    }

    public Date getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(Date mCreateDate) {
        this.mCreateDate = mCreateDate;
    }

    public Date getUpdateDate() {
        return mUpdateDate;
    }

    public void setUpdateDate(Date mUpdateDate) {
        this.mUpdateDate = mUpdateDate;
    }

    public String getEnvironment() {
        return mEnvironment;
    }

    public void setEnvironment(String mEnvironment) {
        this.mEnvironment = mEnvironment;
    }
    
    /**
     * Builds the copy through the setters rather than Object.clone, so Survey needs no Cloneable
     * and no CloneNotSupportedException can arise. Primitives and Strings carry over safely, but
     * the four Date objects are the same instances in both surveys, so calling setTime on one
     * changes the other; replace a date through its setter instead.
     */
    public Survey clone(){
        Survey survey = new Survey();
        survey.setSurveyReviewId( mSurveyReviewId);
        survey.setSurveyId( mSurveyId);
        survey.setSurveyChannelId( mSurveyChannelId);
        survey.setSurveyChannelType( mSurveyChannelType);
        survey.setSurveyChannelName( mSurveyChannelName);
        survey.setSurveyQuestionnaireId( mSurveyQuestionnaireId);
        survey.setSurveyVersion( mSurveyVersion);
        survey.setLangId( mLangId);
        survey.setLangName( mLangName);
        survey.setSyndicatedTo( mSyndicatedTo);
        survey.setAuthorIp( mAuthorIp);
        survey.setNps( mNps);
        survey.setSurveyGuestId( mSurveyGuestId);
        survey.setSurveyGuestStayId( mSurveyGuestStayId);
        survey.setCheckInDate( mCheckInDate);
        survey.setCheckOutDate( mCheckOutDate);
        survey.setSurveyDate( mSurveyDate);
        survey.setSurveySentDate( mSurveySentDate);
        survey.setPrivacy( mPrivacy);
        survey.setId( mId);
        survey.setHash( mHash);
        survey.setCreateDate(mCreateDate);
        survey.setUpdateDate(mUpdateDate);
        survey.setEnvironment(mEnvironment);
        // The guest stay info is the only member copied deeply, through its own clone(). The null
        // check keeps a survey without that key copyable, and such a copy also gets null.
        SurveyGuestStayInfo surveyGuestStayInfo = (this.surveyGuestStayInfo == null) ? null : this.surveyGuestStayInfo.clone();
        survey.setSurveyGuestStayInfo(surveyGuestStayInfo);
        return survey;
    }
}
