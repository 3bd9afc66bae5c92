/*
 * Represents a linked social account by type, user name and URI. The JSON accountType string is
 * turned into an AccountType on the way in, and the account prints as its user name.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SocialMediaAccount {
    private static final String TWITTER_FIELD = "twitter";
    private static final String FACEBOOK_FIELD = "facebook";
    private static final String UNKNOW_FIELD = "twitter";
    @JsonProperty("accountType")
    private AccountType mAccountType;
    @JsonProperty("accountUserName")
    private String mAccountUserName;
    @JsonProperty("uri")
    private String mUri;

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public String getAccountUserName() {
        return mAccountUserName;
    }

    public void setAccountUserName(String accountUserName) {
        this.mAccountUserName = accountUserName;
    }

    public AccountType getAccountType() {
        return mAccountType;
    }

    /**
     * Converts the raw string at once, so the field holds only an enum value; the mapping is in
     * getAccountTypeFromString.
     */
    public void setAccountType(String accountType) {
        this.mAccountType = AccountType.getAccountTypeFromString(accountType);
    }

    @Override
    public String toString() {
        // Returns the user name, which is null until one is set.
        return mAccountUserName;
    }

    public enum AccountType {
        TWITTER, FACEBOOK, UNKNOW;

        /**
         * Exact, case-sensitive match: "facebook" gives FACEBOOK, "twitter" gives TWITTER,
         * anything else gives UNKNOW. A null value throws NullPointerException.
         */
        public static
        AccountType getAccountTypeFromString(String value) {
            if (value.equals(FACEBOOK_FIELD)) {
                return FACEBOOK;
            } else if (value.equals(TWITTER_FIELD)) {
                return TWITTER;
            }
            return UNKNOW;
        }

        @Override
        public String toString() {
            // FACEBOOK gives "facebook"; TWITTER, and UNKNOW through the default branch, both give
            // "twitter".
            switch (this) {
                case FACEBOOK:
                    return FACEBOOK_FIELD;
                case TWITTER:
                default:
                    return TWITTER_FIELD;
            }
        }
    }
}
