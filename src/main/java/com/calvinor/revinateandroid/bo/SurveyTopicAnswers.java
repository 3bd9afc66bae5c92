/*
 * Groups the answers to one survey topic, bound from camelCase JSON keys: the topic, its name and
 * type, its position and a list of QuestionAnswers. clone() copies the scalar fields and rebuilds
 * the answer list from a clone of each element.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown keys in the topic JSON are skipped instead of failing the whole binding; no other class
 * here declares this.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveyTopicAnswers implements Cloneable {
    @JsonProperty("surveyTopic") 
    private String mSurveyTopic;
    
    @JsonProperty("name") 
    private String mName;
    
    @JsonProperty("type") 
    private String mType;
    
    @JsonProperty("position") 
    private int mPosition;
    
    @JsonProperty("questionAnswers") 
    private List<QuestionAnswers> mAnswerList;

    
    public String getSurveyTopic() {
        return mSurveyTopic;
    }

    public void setSurveyTopic(String mSurveyTopic) {
        this.mSurveyTopic = mSurveyTopic;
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
    
    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public List<QuestionAnswers> getAnswerList() {
        return mAnswerList;
    }

    public void setAnswerList(List<QuestionAnswers> mAnswerList) {
        this.mAnswerList = mAnswerList;
    }
    
    public SurveyTopicAnswers clone(){
        SurveyTopicAnswers surveyTopicAnswers = new SurveyTopicAnswers();
        surveyTopicAnswers.setSurveyTopic( mSurveyTopic);
        surveyTopicAnswers.setName( mName);
        surveyTopicAnswers.setType( mType);
        surveyTopicAnswers.setPosition( mPosition);
        // A null list stays null, and an empty list becomes a new empty one. Otherwise each
        // QuestionAnswers is replaced by its own clone() in a new ArrayList, so adding to or
        // removing from the copy's list leaves the original list unchanged.
        List<QuestionAnswers> answerList = null;
        if(mAnswerList != null){
            answerList = new ArrayList<>();
            for(QuestionAnswers questionAnswer : mAnswerList){
                answerList.add(questionAnswer.clone());
            }
        }
        surveyTopicAnswers.setAnswerList(answerList);
        return surveyTopicAnswers;
    }
}
