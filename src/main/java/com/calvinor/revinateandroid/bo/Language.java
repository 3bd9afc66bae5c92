/*
 * Describes a language by its name, English name and the name used for Google Translate, all read
 * from JSON under those keys.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Language {

    @JsonProperty("name")
    private String mName;
    @JsonProperty("englishName")
    private String mEnglishName;
    @JsonProperty("googleTranslateName")
    private String mGoogleTranslateName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEnglishName() {
        return mEnglishName;
    }

    public void setEnglishName(String englishName) {
        mEnglishName = englishName;
    }

    public String getGoogleTranslateName() {
        return mGoogleTranslateName;
    }

    public void setGoogleTranslateName(String googleTranslateName) {
        mGoogleTranslateName = googleTranslateName;
    }

    /**
     * All three fields are Strings, which are immutable, so copying the references gives a copy
     * that can be changed without affecting the source.
     */
    public Language clone() {
        Language language = new Language();
        language.mName = mName;
        language.mEnglishName = mEnglishName;
        language.mGoogleTranslateName = mGoogleTranslateName;
        return language;
    }
}
