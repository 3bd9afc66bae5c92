/*
 * Models a single hotel parsed from JSON, extending BaseHotelGroup with names, brand, address and
 * link-like string fields. The constructor sets the inherited mIsHotel flag, which tells a hotel
 * apart from other BaseHotelGroup subtypes. The lock state and lock message have no JSON
 * annotations, so they are reached through their setters. getLockMessage falls back to the app's
 * payment_alert resource and strips its HTML markup.
 */
package com.calvinor.revinateandroid.bo;

import android.text.Html;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;

public class Hotel extends BaseHotelGroup {

    @JsonProperty("nameShort")
    private String mNameShort;
    @JsonProperty("brand")
    private String mBrand;
    @JsonProperty("corporateAccount")
    private String mCorporateAccount;
    @JsonProperty("address")
    private AddressInfo mAddress;
    /**
     * This is a single String, unlike Features, which holds a list of feature names.
     */
    @JsonProperty("features")
    private String mFeatures;
    @JsonProperty("competitors")
    private String mCompetitors;
    @JsonProperty("reviewsSnapshot")
    private String mReviewsSnapshot;
    @JsonProperty("hotelSurveys")
    private String mHotelSurveys;
    /**
     * Defaults to false. It has no JSON annotation, so Jackson can set it only through setLocked,
     * under the property name derived from that setter.
     */
    private boolean isLocked;
    private String mLockMessage;

    /**
     * Sets the inherited mIsHotel flag so code working on BaseHotelGroup can tell this instance is
     * a hotel.
     */
    public Hotel() {
        mIsHotel = true;
    }

    /**
     * A non-static inner class, so each AddressInfo is tied to an enclosing Hotel instance. Its
     * six string fields map to the JSON keys of the "address" object.
     */
    public class AddressInfo {
        @JsonProperty("street1")
        private String mStreetOne;
        @JsonProperty("street2")
        private String mStreetTwo;
        @JsonProperty("city")
        private String mCity;
        @JsonProperty("state")
        private String mState;
        @JsonProperty("postalCode")
        private String mPostalCode;
        @JsonProperty("country")
        private String mCountry;

        public String getStreetOne() {
            return mStreetOne;
        }

        public void setStreetOne(String streetOne) {
            mStreetOne = streetOne;
        }

        public String getStreetTwo() {
            return mStreetTwo;
        }

        public void setStreetTwo(String streetTwo) {
            mStreetTwo = streetTwo;
        }

        public String getCity() {
            return mCity;
        }

        public void setCity(String city) {
            mCity = city;
        }

        public String getState() {
            return mState;
        }

        public void setState(String state) {
            mState = state;
        }

        public String getPostalCode() {
            return mPostalCode;
        }

        public void setPostalCode(String postalCode) {
            mPostalCode = postalCode;
        }

        public String getCountry() {
            return mCountry;
        }

        public void setCountry(String country) {
            mCountry = country;
        }
    }

    public String getNameShort() {
        return mNameShort;
    }

    public void setNameShort(String nameShort) {
        mNameShort = nameShort;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        mBrand = brand;
    }

    public String getCorporateAccount() {
        return mCorporateAccount;
    }

    public void setCorporateAccount(String corporateAccount) {
        mCorporateAccount = corporateAccount;
    }

    public AddressInfo getAddress() {
        return mAddress;
    }

    public void setAddress(AddressInfo address) {
        mAddress = address;
    }

    public String getFeatures() {
        return mFeatures;
    }

    public void setFeatures(String features) {
        mFeatures = features;
    }

    public String getCompetitors() {
        return mCompetitors;
    }

    public void setCompetitors(String competitors) {
        mCompetitors = competitors;
    }

    public String getReviewsSnapshot() {
        return mReviewsSnapshot;
    }

    public void setReviewsSnapshot(String reviewsSnapshot) {
        mReviewsSnapshot = reviewsSnapshot;
    }

    public String getHotelSurveys() {
        return mHotelSurveys;
    }

    public void setHotelSurveys(String hotelSurveys) {
        mHotelSurveys = hotelSurveys;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    /**
     * When no message is set (null or empty), the default payment_alert string is stored in the
     * field, so later calls reuse it. The returned text has its HTML markup removed while the
     * field keeps the markup. For example, "<b>Pay</b> now" comes back as "Pay now". This depends
     * on the CalvinorApplication instance being available.
     */
    public String getLockMessage() {
        if (TextUtils.isEmpty(mLockMessage)) {
            mLockMessage = CalvinorApplication.getInstance().getString(R.string.payment_alert);
        }
        return Html.fromHtml(mLockMessage).toString();
    }

    /**
     * Storing null or an empty string here makes the next getLockMessage() call replace it with
     * the default payment_alert text.
     */
    public void setLockMessage(String message) {
        mLockMessage = message;
    }

}
