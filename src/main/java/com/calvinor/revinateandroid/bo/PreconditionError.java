/*
 * Holds a precondition failure returned by the server: a message, a redirect URI and a failure
 * type. setFailureType also turns the failure-type string into an EnumFailureType, so callers can
 * test getEnumFailureType instead of comparing strings.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PreconditionError {

    public enum EnumFailureType {
        FORCE_UPDATE, UNKNON;

        /**
         * Exact, case-sensitive match against "force_update"; any other value, null included,
         * gives UNKNON, because equals is called on the constant.
         */
        public static EnumFailureType parseFromString(String failureType) {
            if (JSON_FORCE_UPDATE_VALUE.equals(failureType)) {
                return FORCE_UPDATE;
            } else {
                return UNKNON;
            }
        }
    }

    /**
     * The value that we're getting from server when a force update is needed.
     */
    private static String JSON_FORCE_UPDATE_VALUE = "force_update";

    @JsonProperty("message")
    private String mMessage;

    @JsonProperty("redirectUri")
    private String mRedirectUri;

    @JsonProperty("failureType")
    private String mFailureType;

    /**
     * Null until setFailureType runs; not read from JSON directly.
     */
    @JsonIgnore
    private EnumFailureType mEnumFailureType;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getRedirectUri() {
        return mRedirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        mRedirectUri = redirectUri;
    }

    public String getFailureType() {
        return mFailureType;
    }

    /**
     * Keeps the raw string and the parsed enum together, so both always describe the same failure
     * type.
     */
    public void setFailureType(String failureType) {
        mFailureType = failureType;
        //Set the enum value from string
        mEnumFailureType = EnumFailureType.parseFromString(failureType);
    }

    public EnumFailureType getEnumFailureType() {
        return mEnumFailureType;
    }
}
