package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Range of a survey range question; the right value is the top of the scale (e.g. 10).
 */
public class QuestionRangeOption implements Cloneable {
    @JsonProperty("rightValue")
    private int mRightValue;

    public int getRightValue() {
        return mRightValue;
    }

    @Override
    public QuestionRangeOption clone() {
        QuestionRangeOption option = new QuestionRangeOption();
        option.mRightValue = mRightValue;
        return option;
    }
}
