package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base of the left-menu entries. Name and uri come from JSON; selection and the string resource id
 * of fixed entries are local UI state.
 */
public class BaseMenuItemObject {
    @JsonProperty("name")
    private String mName;
    @JsonProperty("uri")
    private String mUri;
    private boolean mSelected;
    private int mStringSource;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    @JsonIgnore
    public boolean isSelected() {
        return mSelected;
    }

    @JsonIgnore
    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    @JsonIgnore
    public int getStringSource() {
        return mStringSource;
    }

    @JsonIgnore
    public void setStringSource(int stringSource) {
        this.mStringSource = stringSource;
    }
}
