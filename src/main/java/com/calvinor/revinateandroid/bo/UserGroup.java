/*
 * Adds the corpHotelName and corpHotelNameShort values read from JSON to what BaseHotelGroup
 * holds. Its constructor sets the inherited mIsHotel to false, so every UserGroup starts marked as
 * not a hotel.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserGroup extends BaseHotelGroup {

    @JsonProperty("corpHotelName")
    private String mCorpHotelName;
    @JsonProperty("corpHotelNameShort")
    private String mCorpHotelNameShort;
    /**
     * Held as a String rather than a number, with no JSON annotation, so Jackson fills it only
     * through setPropertiesCounter under the name "propertiesCounter".
     */
    private String mPropertiesCounter;
    private boolean mIsSeeMoreOption = false;

    public UserGroup() {
        mIsHotel = false;
    }

    public String getCorpHotelName() {
        return mCorpHotelName;
    }

    public void setCorpHotelName(String corpHotelName) {
        mCorpHotelName = corpHotelName;
    }

    public String getCorpHotelNameShort() {
        return mCorpHotelNameShort;
    }

    public void setCorpHotelNameShort(String corpHotelNameShort) {
        mCorpHotelNameShort = corpHotelNameShort;
    }

    public String getPropertiesCounter() {
        return mPropertiesCounter;
    }

    public void setPropertiesCounter(String propertiesCounter) {
        mPropertiesCounter = propertiesCounter;
    }

    public boolean isSeeMoreOption() {
        return mIsSeeMoreOption;
    }

    public void setIsSeeMoreOption(boolean isSeeMoreOption) {
        mIsSeeMoreOption = isSeeMoreOption;
    }
}
