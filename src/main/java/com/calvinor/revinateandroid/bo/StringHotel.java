package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The hotel of a review, sent either as its URI string or as an object with "uri".
 */
public class StringHotel implements Cloneable {
    @JsonProperty("uri")
    private String mUri;

    public StringHotel() {
    }

    @JsonCreator
    public StringHotel(String uri) {
        this.mUri = uri;
    }

    public String getUri() {
        return mUri;
    }

    @Override
    public StringHotel clone() {
        return new StringHotel(mUri);
    }
}
