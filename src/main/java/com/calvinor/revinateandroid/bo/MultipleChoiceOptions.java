/*
 * Holds one choice of a multiple-choice question, mapped by Jackson from the uri, position and
 * value keys. clone gives QuestionAnswers.clone a separate copy of each option, so editing a copy
 * never touches the original.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MultipleChoiceOptions implements Cloneable {

    @JsonProperty("uri")
    private String mUri;

    @JsonProperty("position")
    private String mPosition;

    @JsonProperty("value")
    private String mValue;

    public String getUri() {
        return mUri;
    }

    public void setUri(String mUri) {
        this.mUri = mUri;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String mPosition) {
        this.mPosition = mPosition;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String mValue) {
        this.mValue = mValue;
    }

    /**
     * Copies the three string references into a new object; since strings are immutable, the copy
     * can be changed without affecting this one.
     */
    @Override
    public MultipleChoiceOptions clone() {
        MultipleChoiceOptions newOption = new MultipleChoiceOptions();
        newOption.mUri = this.mUri;
        newOption.mPosition = this.mPosition;
        newOption.mValue = this.mValue;
        return newOption;
    }
}
