/*
 * Two-method callback interface with show and hide hooks for implementers.
 */
package com.calvinor.revinateandroid.net;

public interface ServiceAction {

    void show();

    void hide();


}
