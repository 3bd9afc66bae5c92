/*
 * Models a user read from JSON by Jackson. Some keys are bound by @JsonProperty on the fields and
 * others are reached through the public setters, while state marked @JsonIgnore never comes from
 * or goes to JSON. clone copies every field and clones the current Language. equals and hashCode
 * identify a user by mUri alone, so two objects with the same URI count as the same user in sets
 * and maps.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class User implements Cloneable {

    public User() {
    }

    @JsonProperty("id")
    private String mId;
    @JsonProperty("firstName")
    private String mFirstName;
    @JsonProperty("lastName")
    private String mLastName;
    /**
     * These fields carry no annotation; Jackson reaches them through their public getters and
     * setters under the names email, uri, groups, hotels and views.
     */
    private String mEmail;
    private String mUri;
    private String mGroups;
    private String mHotels;
    private String mViews;
    /**
     * Exposed through isIsSelected and setIsSelected, which Jackson treats as the property
     * "isSelected".
     */
    private boolean mIsSelected;
    /**
     * Kept out of JSON; it changes only through setLoginCounter and incLoginCounter, and clone
     * carries it over.
     */
    @JsonIgnore
    private int mLoginCounter;
    @JsonProperty("languageId")
    private String mLanguageId;
    @JsonProperty("language")
    private String mLanguage;
    @JsonIgnore
    private Language mCurrentLanguage;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public String getGroups() {
        return mGroups;
    }

    public void setGroups(String groups) {
        mGroups = groups;
    }

    public String getHotels() {
        return mHotels;
    }

    public void setHotels(String hotels) {
        mHotels = hotels;
    }

    public String getViews() {
        return mViews;
    }

    public void setViews(String views) {
        mViews = views;
    }

    /**
     * Joins the first and last name with one space, e.g. "Ann" and "Lee" give "Ann Lee".
     */
    public String getFullName() {
        return new StringBuilder(mFirstName).append(" ").append(mLastName).toString();
    }

    public boolean isIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public int getLoginCounter() {
        return mLoginCounter;
    }

    public void setLoginCounter(int loginCounter) {
        mLoginCounter = loginCounter;
    }

    public void incLoginCounter() {
        mLoginCounter++;
    }

    public String getLanguageId() {
        return mLanguageId;
    }

    public void setLanguageId(String languageId) {
        mLanguageId = languageId;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public Language getCurrentLanguage() {
        return mCurrentLanguage;
    }

    public void setCurrentLanguage(Language currentLanguage) {
        mCurrentLanguage = currentLanguage;
    }

    @Override
    public User clone() {
        User user = new User();
        user.mId = mId;
        user.mFirstName = mFirstName;
        user.mLastName = mLastName;
        user.mEmail = mEmail;
        user.mUri = mUri;
        user.mGroups = mGroups;
        user.mHotels = mHotels;
        user.mViews = mViews;
        user.mIsSelected = mIsSelected;
        user.mLoginCounter = mLoginCounter;
        user.mLanguageId = mLanguageId;
        user.mLanguage = mLanguage;
        // The Language is cloned rather than shared, so changes to the copy's Language object do
        // not affect this user.
        user.mCurrentLanguage = (mCurrentLanguage == null) ? null : mCurrentLanguage.clone();
        return user;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only mUri, so two User objects with the same URI but different names or login
        // counts are equal. hashCode uses the same field, which keeps the pair consistent for
        // HashMap and HashSet.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        return mUri.equals(user.mUri);
    }

    @Override
    public int hashCode() {
        return mUri.hashCode();
    }
}
