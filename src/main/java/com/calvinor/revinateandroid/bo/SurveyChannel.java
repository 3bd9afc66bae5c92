/*
 * Describes one survey channel, bound from camelCase JSON keys, together with its list of channel
 * texts. Values go in and out through plain accessors, except that getType() does not return the
 * stored code: it passes the code through SurveyType to get a display label. clone() builds an
 * independent copy whose text list holds fresh SurveyChannelText copies.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class SurveyChannel implements Cloneable {
    @JsonProperty("uri")
    private String mUri;
    
    @JsonProperty("surveyName")
    private String mSurveyName;
    
    @JsonProperty("name")
    private String mName;
    
    @JsonProperty("useCustomLogo")
    private boolean mUseCustomLogo;
    
    @JsonProperty("header")
    private String mHeader;
    
    @JsonProperty("numQuestionsShown")
    private int mNumQuestionsShown;
    
    @JsonProperty("alwaysDisplayCount")
    private int mAlwaysDisplayCount;
    
    @JsonProperty("active")
    private boolean mActive;
    
    @JsonProperty("isDefault")
    private boolean isDefault;
    
    /**
     * Holds the raw wire code, such as "instay" or "online"; only getType() turns it into a label.
     * clone() copies this raw value, so the copy maps to the same label.
     */
    @JsonProperty("type")
    private String mType;
    
    @JsonProperty("surveyChannelText")
    private List<SurveyChannelText> mSurveyChannelText;

    
    public String getUri() {
        return mUri;
    }

    public String getSurveyName() {
        return mSurveyName;
    }    

    public String getName() {
        return mName;
    }

    public boolean isUseCustomLogo() {
        return mUseCustomLogo;
    }

    public String getHeader() {
        return mHeader;
    }

    public int getNumQuestionsShown() {
        return mNumQuestionsShown;
    }

    public int getAlwaysDisplayCount() {
        return mAlwaysDisplayCount;
    }

    public boolean isActive() {
        return mActive;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Maps the raw code without regard to case. For example, "INSTAY" gives IN_STAY and returns
     * "In-Stay", and "online" returns "Post-Stay". Null, empty or any unlisted code falls to
     * UNKNOWN and returns an empty string, never null. Because setType stores the raw code, the
     * value read here differs from the one written.
     */
    public String getType() {
        return SurveyType.getDisplayValue(SurveyType.getSurveyType(mType));
    }

    public List<SurveyChannelText> getSurveyChannelText() {
        return mSurveyChannelText;
    }
    
    public void setUri(String mUri) {
        this.mUri = mUri;
    }

    public void setSurveyName(String mSurveyName) {
        this.mSurveyName = mSurveyName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setUseCustomLogo(boolean mUseCustomLogo) {
        this.mUseCustomLogo = mUseCustomLogo;
    }

    public void setHeader(String mHeader) {
        this.mHeader = mHeader;
    }

    public void setNumQuestionsShown(int mNumQuestionsShown) {
        this.mNumQuestionsShown = mNumQuestionsShown;
    }

    public void setAlwaysDisplayCount(int mAlwaysDisplayCount) {
        this.mAlwaysDisplayCount = mAlwaysDisplayCount;
    }

    public void setActive(boolean mActive) {
        this.mActive = mActive;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public void setSurveyChannelText(List<SurveyChannelText> mSurveyChannelText) {
        this.mSurveyChannelText = mSurveyChannelText;
    }

    public SurveyChannel clone(){        
        SurveyChannel surveyChannel = new SurveyChannel();
        surveyChannel.setUri(mUri);
        surveyChannel.setSurveyName(mSurveyName);
        surveyChannel.setName(mName);
        surveyChannel.setUseCustomLogo(mUseCustomLogo);
        surveyChannel.setHeader(mHeader);
        surveyChannel.setNumQuestionsShown(mNumQuestionsShown);
        surveyChannel.setAlwaysDisplayCount(mAlwaysDisplayCount);
        surveyChannel.setActive(mActive);
        surveyChannel.setDefault(isDefault);
        surveyChannel.setType(mType);
        // A null list stays null in the copy, and an empty list becomes a new empty list.
        // Otherwise each element is cloned into a new ArrayList, so edits to the copy's list or
        // texts leave the original untouched. A null element in the list throws
        // NullPointerException at the clone call.
        List<SurveyChannelText> surveyChannelText = null;
        if(this.mSurveyChannelText != null){
            surveyChannelText = new ArrayList<>();
            for(SurveyChannelText channelText : this.mSurveyChannelText){
                surveyChannelText.add(channelText.clone());
            }
        }
        surveyChannel.setSurveyChannelText(surveyChannelText);
        return surveyChannel;
    }
}
