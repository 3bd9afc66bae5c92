/*
 * Holds one typed text entry of a survey channel, bound from the "type" and "text" JSON keys;
 * clone() copies both Strings into a new instance, which gives SurveyChannel.clone its deep copy.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SurveyChannelText implements Cloneable {
    @JsonProperty("type")
    private String mType;
    
    @JsonProperty("text")
    private String mText;

    public String getType() {
        return mType;
    }

    public String getText() {
        return mText;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public SurveyChannelText clone(){        
        SurveyChannelText surveyChannelText = new SurveyChannelText();
        surveyChannelText.setType(mType);
        surveyChannelText.setText(mText);
        return surveyChannelText;
    }
}
