/*
 * Holds one survey question together with its answer, mapped by Jackson from JSON. Several answer
 * fields sit side by side (rating, range, text, yes/no, multiple choice, not applicable), and
 * mType names the question kind. clone produces a copy whose lists and nested option objects are
 * separate from the original, so an edited copy leaves the source intact.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class QuestionAnswers implements Cloneable {

    @JsonProperty("question")
    private String mQuestion;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("type")
    private String mType;

    /**
     * Whether the question offers a not-applicable choice; mNotApplicableAnswer records whether
     * that choice was taken.
     */
    @JsonProperty("naOption")
    private boolean mNaOption;

    @JsonProperty("notApplicableAnswer")
    private boolean mNotApplicableAnswer;

    /**
     * An int here, while MultipleChoiceOptions keeps its position as a String.
     */
    @JsonProperty("position")
    private int mPosition;

    @JsonProperty("ratingAnswer")
    private int mRatingAnswer;

    @JsonProperty("rangeAnswer")
    private int mRangeAnswer;

    /**
     * Nested range settings, copied through their own clone in clone().
     */
    @JsonProperty("questionRangeOption")
    private QuestionRangeOption mQuestionRangeOption;

    /**
     * Options offered for a multiple-choice question; each is cloned one by one when this object
     * is copied.
     */
    @JsonProperty("multipleChoiceOptions")
    private List<MultipleChoiceOptions> mMultipleChoiceOptions;

    /**
     * Chosen answers as plain strings, kept apart from the option objects.
     */
    @JsonProperty("multipleChoiceAnswers")
    private List<String> mMultipleChoiceAnswers;

    @JsonProperty("textAnswer")
    private String mTextAnswer;

    @JsonProperty("yesNoAnswer")
    private boolean mYesNoAnswer;


    /**
     * Copies every field. Null stays null for the range option and both lists; otherwise the range
     * option is cloned, the option list is rebuilt from cloned elements, and the answer list is
     * copied into a new ArrayList.
     */
    @Override
    public QuestionAnswers clone() {
        QuestionAnswers questionAnswers = new QuestionAnswers();
        questionAnswers.mQuestion = this.mQuestion;
        questionAnswers.mName = this.mName;
        questionAnswers.mType = this.mType;
        questionAnswers.mNaOption = this.mNaOption;
        questionAnswers.mPosition = this.mPosition;
        questionAnswers.mRatingAnswer = this.mRatingAnswer;
        questionAnswers.mRangeAnswer = this.mRangeAnswer;
        questionAnswers.mQuestionRangeOption = this.mQuestionRangeOption == null ? null : this.mQuestionRangeOption.clone();

        // Stays null when the source list is null, so "no options" and "empty options" remain
        // distinct in the copy.
        List<MultipleChoiceOptions> multipleChoiceOptionList = null;

        if (this.mMultipleChoiceOptions != null) {
            multipleChoiceOptionList = new ArrayList<>();

            for (MultipleChoiceOptions multipleChoiceOption : this.mMultipleChoiceOptions) {
                multipleChoiceOptionList.add(multipleChoiceOption.clone());
            }
        }
        questionAnswers.mMultipleChoiceOptions = multipleChoiceOptionList;

        // A new list holding the same strings; the strings are immutable, so sharing them is
        // enough.
        questionAnswers.mMultipleChoiceAnswers = this.mMultipleChoiceAnswers == null ? null : new ArrayList<>(this.mMultipleChoiceAnswers);

        questionAnswers.mTextAnswer = this.mTextAnswer;
        questionAnswers.mYesNoAnswer = this.mYesNoAnswer;
        questionAnswers.mNotApplicableAnswer = this.mNotApplicableAnswer;
        return questionAnswers;
    }

    public boolean isNotApplicableAnswer() {
        return mNotApplicableAnswer;
    }

    public void setNotApplicableAnswer(boolean mNotApplicableAnswer) {
        this.mNotApplicableAnswer = mNotApplicableAnswer;
    }

    public int getRatingAnswer() {
        return mRatingAnswer;
    }

    public void setRatingAnswer(int mRatingAnswer) {
        this.mRatingAnswer = mRatingAnswer;
    }

    public List<MultipleChoiceOptions> getMultipleChoiceOptions() {
        return mMultipleChoiceOptions;
    }

    public void setMultipleChoiceOptions(List<MultipleChoiceOptions> mMultipleChoiceOptions) {
        this.mMultipleChoiceOptions = mMultipleChoiceOptions;
    }

    public List<String> getMultipleChoiceAnswers() {
        return mMultipleChoiceAnswers;
    }

    public void setMultipleChoiceAnswers(List<String> mMultipleChoiceAnswers) {
        this.mMultipleChoiceAnswers = mMultipleChoiceAnswers;
    }

    public String getTextAnswer() {
        return mTextAnswer;
    }

    public void setTextAnswer(String mTextAnswer) {
        this.mTextAnswer = mTextAnswer;
    }

    public boolean isYesNoAnswer() {
        return mYesNoAnswer;
    }

    public void setYesNoAnswer(boolean mYesNoAnswer) {
        this.mYesNoAnswer = mYesNoAnswer;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String mQuestion) {
        this.mQuestion = mQuestion;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public boolean isNaOption() {
        return mNaOption;
    }

    public void setNaOption(boolean mNaOption) {
        this.mNaOption = mNaOption;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public int getRangeAnswer() {
        return mRangeAnswer;
    }

    public void setRangeAnswer(int mRangeAnswer) {
        this.mRangeAnswer = mRangeAnswer;
    }

    public QuestionRangeOption getQuestionRangeOption() {
        return mQuestionRangeOption;
    }

    public void setQuestionRangeOption(QuestionRangeOption mQuestionRangeOption) {
        this.mQuestionRangeOption = mQuestionRangeOption;
    }
}
