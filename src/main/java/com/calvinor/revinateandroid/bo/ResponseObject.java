package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Model object to parse the response with default template and response.
 */
public class ResponseObject {

    /**
     * Binds the JSON key "markedResponse", even though the accessors are named getResponseData and
     * setResponseData.
     */
    @JsonProperty("markedResponse")
    private ResponseTemplateData mMarkedResponse;

    public ResponseTemplateData getResponseData() {
        return mMarkedResponse;
    }

    public void setResponseData(ResponseTemplateData responseData) {
        mMarkedResponse = responseData;
    }

    /**
     * Object that holds the template and response body.
     */
    public static class ResponseTemplateData {
        @JsonProperty("template")
        private String mTemplate;

        @JsonProperty("responseBody")
        private String mResponseBody;

        /**
         * The only constructor, so every instance is built with both values given. Either value
         * may be null. Jackson builds parsed instances through it too.
         */
        @JsonCreator
        public ResponseTemplateData(@JsonProperty("template") String template,
                                    @JsonProperty("responseBody") String responseBody) {
            mTemplate = template;
            mResponseBody = responseBody;
        }

        public String getTemplate() {
            return mTemplate;
        }

        public void setTemplate(String template) {
            mTemplate = template;
        }

        public String getResponseBody() {
            return mResponseBody;
        }

        public void setResponseBody(String responseBody) {
            mResponseBody = responseBody;
        }
    }
}
