package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Holds two independent flags read from "ssoUser" and "calvinorUser". Both may be true, and a
 * missing key leaves its flag false.
 */
public class UserValidation {

    @JsonProperty("ssoUser")
    private boolean mSsoUser;
    @JsonProperty("calvinorUser")
    private boolean mCalvinorUser;

    public boolean isSsoUser() {
        return mSsoUser;
    }

    public void setSsoUser(boolean ssoUser) {
        mSsoUser = ssoUser;
    }

    public boolean isCalvinorUser() {
        return mCalvinorUser;
    }

    public void setCalvinorUser(boolean calvinorUser) {
        mCalvinorUser = calvinorUser;
    }
}
