package com.calvinor.revinateandroid.bo;

/**
 * Holder for a received notification; no member is read yet.
 */
public class NotificationHolder {
}
