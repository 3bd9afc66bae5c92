/*
 * Describes one snapshot menu item by display name and SnapshotType, where each type carries the
 * lowercase string used to identify it.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Snapshot extends BaseMenuItemObject {

    public enum SnapshotType {
        OVERVIEW("overview"),
        ENGAGEMENT("engagement"),
        REVIEW("reviews"),
        SENTIMENT("sentiment"),
        UNDEFINED("undefined"),;

        private String mValue = "";

        SnapshotType(String value) {
            this.mValue = value;
        }

        /**
         * Returns the identifier string, not the constant name, so REVIEW prints as "reviews";
         * parseFrom compares against this.
         */
        @Override
        public String toString() {
            return mValue;
        }

        /**
         * Compares the argument with each type's string exactly, case included: "reviews" gives
         * REVIEW, and anything unmatched, "undefined" included, falls through to UNDEFINED. A null
         * argument throws NullPointerException.
         */
        public static
        SnapshotType
        parseFrom(String value) {
            if (value.equals(OVERVIEW.toString())) {
                return OVERVIEW;
            } else if (value.equals(ENGAGEMENT.toString())) {
                return ENGAGEMENT;
            } else if (value.equals(REVIEW.toString())) {
                return REVIEW;
            } else if (value.equals(SENTIMENT.toString())) {
                return SENTIMENT;
            }
            return UNDEFINED;
        }
    }

    @JsonProperty("displayName")
    private String mDisplayName;

    private SnapshotType mType;

    public SnapshotType getType() {
        return mType;
    }

    public void setType(SnapshotType type) {
        this.mType = type;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }
}
