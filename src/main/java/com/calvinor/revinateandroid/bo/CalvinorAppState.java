/*
 * An empty DirtyableCoreObject subclass that adds no fields or behavior.
 */
package com.calvinor.revinateandroid.bo;

import com.coredroid.lite.DirtyableCoreObject;

/**
 * State
 *
 */
public class CalvinorAppState extends DirtyableCoreObject {

    public CalvinorAppState() {
        super();
    }
}
