// Stand-in for CoreDroid lite's DirtyableCoreObject: an object of the state store that says when it has changed
// (written out on the next AppState.sync()) and whether it survives AppState.clear().
package com.coredroid.lite;

import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class DirtyableCoreObject {
    private boolean mDirty;

    public void dirty() {
        mDirty = true;
    }

    boolean isDirty() {
        return mDirty;
    }

    void clean() {
        mDirty = false;
    }

    @JsonIgnore
    public boolean isPersistent() {
        return false;
    }
}
