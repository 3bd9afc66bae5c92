package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * URL of a static page; name is the EndPointBuilder.UrlStaticOption name (FAQ, TERMS, ...).
 */
public class StaticUrl {
    @JsonProperty("name")
    private String mName;
    @JsonProperty("url")
    private String mUrl;

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
