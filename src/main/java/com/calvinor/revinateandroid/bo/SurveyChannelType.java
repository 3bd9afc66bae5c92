/*
 * Carries one survey channel type as bound from JSON: an enum-style name, an English display
 * string and a uri, each with a plain getter and setter.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SurveyChannelType implements Cloneable {
    /**
     * Stored exactly as given. This class does no SurveyType lookup, unlike SurveyChannel.getType.
     */
    @JsonProperty("typeEnumName")
    private String mTypeEnumName;
    
    @JsonProperty("displayStringEnglish")
    private String mDisplayStringEnglish;
    
    @JsonProperty("uri")
    private String mUri;
        
    public String getTypeEnumName() {
        return mTypeEnumName;
    }
    public void setTypeEnumName(String mTypeEnumName) {
        this.mTypeEnumName = mTypeEnumName;
    }
    public String getDisplayStringEnglish() {
        return mDisplayStringEnglish;
    }
    public void setDisplayStringEnglish(String mDisplayStringEnglish) {
        this.mDisplayStringEnglish = mDisplayStringEnglish;
    }
    public String getUri() {
        return mUri;
    }
    public void setUri(String mUri) {
        this.mUri = mUri;
    }
}
