package com.calvinor.revinateandroid.bo;

public enum SurveyType {
    IN_STAY ("instay"),
    POST_STAY("online"),
    FLEX("flex"),
    UNKNOWN("");
    
    String mValue;
    private SurveyType(String value) {
        mValue = value;
    }
    
    public static String getDisplayValue(SurveyType surveyType){
        switch (surveyType) {
        case IN_STAY:
            return "In-Stay";
        case POST_STAY:
            return "Post-Stay";
        case FLEX:
            return "Flex";
        default:
            return "";
        }
    }
    
    /**
     * Case-insensitive match on the wire code. Null or no match returns UNKNOWN, never null, so
     * the result can always be passed to getDisplayValue.
     */
    public static SurveyType getSurveyType(String surveyType) {
        for(SurveyType _surveyType : SurveyType.values()){
            if(_surveyType.mValue.equalsIgnoreCase(surveyType))
                return _surveyType;    
        }
        return UNKNOWN;
    }
}
