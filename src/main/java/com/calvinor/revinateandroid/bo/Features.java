/*
 * Pairs a hotel identifier string with the list of feature names that JSON gives for it.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Features {
    @JsonProperty("hotel")
    private String mHotel;
    @JsonProperty("features")
    private List<String> mFeatures;

    public String getHotel() {
        return mHotel;
    }

    public void setHotel(String hotel) {
        this.mHotel = hotel;
    }

    public List<String> getFeatures() {
        return mFeatures;
    }

    public void setFeatures(List<String> features) {
        mFeatures = features;
    }

    /**
     * Copies the reference to the feature list rather than the list, so adding to or removing from
     * one copy's list changes the other too.
     */
    public Features clone() {
        Features features = new Features();
        features.mHotel = mHotel;
        features.mFeatures = mFeatures;
        return features;
    }
}
