package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An error entry of a 400 answer: [{"message": "..."}].
 */
public class Error {
    @JsonProperty("message")
    private String mMessage;

    public String getMessage() {
        return mMessage;
    }
}
