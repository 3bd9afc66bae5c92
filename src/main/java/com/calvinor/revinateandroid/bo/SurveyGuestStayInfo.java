/*
 * Holds the guest and stay details nested under a survey's "guest_stay_info" key: identifiers,
 * contact data, location, booking and rate details, and who checked the guest in and out. Jackson
 * fills the private fields from the snake_case keys in their annotations. Each field has a
 * matching getter and setter that do no checks or conversion. Survey.clone reaches this class
 * through clone(), which builds a copy field by field.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SurveyGuestStayInfo {
    /**
     * Bound from the same "survey_guest_id" key as Survey's own field, but the two come from
     * different JSON objects, so nothing here keeps them equal.
     */
    @JsonProperty("survey_guest_id")
    private long mSurveyGuestId;
    
    @JsonProperty("loyalty_id")
    private String mLoyaltyId;
    
    @JsonProperty("confirmation_code")
    private String mConfirmationCode;
    
    /**
     * A String, so a room value that is not a number still binds.
     */
    @JsonProperty("room_number")
    private String mRoomNumber;
    
    /**
     * The check-in, check-out and survey-sent dates are all plain strings, not Dates. No
     * deserializer is attached, so they keep whatever format the JSON carries and must be parsed
     * before any comparison.
     */
    @JsonProperty("checkin_date")
    private String mCheckInDate;
    
    @JsonProperty("checkout_date")
    private String mCheckOutDate;
    
    /**
     * An int, not a boolean. The value from "survey_sent" is stored as is, and an absent key
     * leaves it at 0.
     */
    @JsonProperty("survey_sent")
    private int mSurveySent;
    
    @JsonProperty("survey_sent_date")
    private String mSurveySentDate;
    
    /**
     * The name, title and contact fields are stored untrimmed and unchecked; null means the key
     * was absent or null in the JSON.
     */
    @JsonProperty("first_name")
    private String mFirstName;
    
    @JsonProperty("last_name")
    private String mLastName;
    
    @JsonProperty("title")
    private String mTitle;
    
    @JsonProperty("phone")
    private String mPhone;
    
    @JsonProperty("email")
    private String mEmail;
    
    @JsonProperty("city")
    private String mCity;
    
    @JsonProperty("state")
    private String mState;
    
    @JsonProperty("country")
    private String mCountry;
    
    /**
     * A plain string; unlike SurveyChannel's type, it is not mapped through SurveyType.
     */
    @JsonProperty("channel")
    private String mChannel;
    
    /**
     * The rate is kept as text, so nothing here rounds it or handles currency; a caller that
     * computes with it must parse it.
     */
    @JsonProperty("rate")
    private String mRate;
    
    @JsonProperty("room_type")
    private String mRoomType;
    
    @JsonProperty("rate_plan_code")
    private String mRatePlanCode;
    
    @JsonProperty("checked_in_by")
    private String mCheckedInBy;
    
    @JsonProperty("checked_out_by")
    private String mCheckedOutBy;
    
    @JsonProperty("group_name")
    private String mGroupName;

    
    
    public long getSurveyGuestId() {
        return mSurveyGuestId;
    }

    public void setSurveyGuestId(long mSurveyGuestId) {
        this.mSurveyGuestId = mSurveyGuestId;
    }

    public String getLoyaltyId() {
        return mLoyaltyId;
    }

    public void setLoyaltyId(String mLoyaltyId) {
        this.mLoyaltyId = mLoyaltyId;
    }

    public String getConfirmationCode() {
        return mConfirmationCode;
    }

    public void setConfirmationCode(String mConfirmationCode) {
        this.mConfirmationCode = mConfirmationCode;
    }

    public String getRoomNumber() {
        return mRoomNumber;
    }

    public void setRoomNumber(String mRoomNumber) {
        this.mRoomNumber = mRoomNumber;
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

    public int getSurveySent() {
        return mSurveySent;
    }

    public void setSurveySent(int mSurveySent) {
        this.mSurveySent = mSurveySent;
    }

    public String getSurveySentDate() {
        return mSurveySentDate;
    }

    public void setSurveySentDate(String mSurveySentDate) {
        this.mSurveySentDate = mSurveySentDate;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getState() {
        return mState;
    }

    public void setState(String mState) {
        this.mState = mState;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String mChannel) {
        this.mChannel = mChannel;
    }

    public String getRate() {
        return mRate;
    }

    public void setRate(String mRate) {
        this.mRate = mRate;
    }

    public String getRoomType() {
        return mRoomType;
    }

    public void setRoomType(String mRoomType) {
        this.mRoomType = mRoomType;
    }

    public String getRatePlanCode() {
        return mRatePlanCode;
    }

    public void setRatePlanCode(String mRatePlanCode) {
        this.mRatePlanCode = mRatePlanCode;
    }

    public String getCheckedInBy() {
        return mCheckedInBy;
    }

    public void setCheckedInBy(String mCheckedInBy) {
        this.mCheckedInBy = mCheckedInBy;
    }

    public String getCheckedOutBy() {
        return mCheckedOutBy;
    }

    public void setCheckedOutBy(String mCheckedOutBy) {
        this.mCheckedOutBy = mCheckedOutBy;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }
    
    /**
     * Every field is a primitive or an immutable String, so this field-by-field copy shares no
     * mutable state with the original, and changing either object through its setters never
     * affects the other. A field added later must also be copied here, or clones leave it at its
     * default.
     */
    public SurveyGuestStayInfo clone(){
        SurveyGuestStayInfo surveyGuestStayInfo = new SurveyGuestStayInfo();
        surveyGuestStayInfo.setSurveyGuestId( mSurveyGuestId);
        surveyGuestStayInfo.setLoyaltyId( mLoyaltyId);
        surveyGuestStayInfo.setConfirmationCode( mConfirmationCode);
        surveyGuestStayInfo.setRoomNumber( mRoomNumber);
        surveyGuestStayInfo.setCheckInDate( mCheckInDate);
        surveyGuestStayInfo.setCheckOutDate( mCheckOutDate);
        surveyGuestStayInfo.setSurveySent( mSurveySent);
        surveyGuestStayInfo.setSurveySentDate( mSurveySentDate);
        surveyGuestStayInfo.setFirstName( mFirstName);
        surveyGuestStayInfo.setLastName( mLastName);
        surveyGuestStayInfo.setTitle( mTitle);
        surveyGuestStayInfo.setPhone( mPhone);
        surveyGuestStayInfo.setEmail( mEmail);
        surveyGuestStayInfo.setCity( mCity);
        surveyGuestStayInfo.setState( mState);
        surveyGuestStayInfo.setCountry( mCountry);
        surveyGuestStayInfo.setChannel( mChannel);
        surveyGuestStayInfo.setRate( mRate);
        surveyGuestStayInfo.setRoomType( mRoomType);
        surveyGuestStayInfo.setRatePlanCode( mRatePlanCode);
        surveyGuestStayInfo.setCheckedInBy( mCheckedInBy);
        surveyGuestStayInfo.setCheckedOutBy( mCheckedOutBy);
        surveyGuestStayInfo.setGroupName( mGroupName);
        return surveyGuestStayInfo;
        
    }
}
