package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A saved response template of a property: its name and the text it fills in.
 */
public class ResponseTemplate {
    @JsonProperty("name")
    private String mName;
    @JsonProperty("body")
    private String mBody;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getBody() {
        return mBody;
    }
}
