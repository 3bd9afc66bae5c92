/*
 * Quick-action callbacks, each given the position of the item acted on.
 */
package com.calvinor.revinateandroid.ui;

public interface OnQuickActionClick {
    void onResponseClick(int position);

    void onSaveClick(int position);

    void onAddTicketClick(int position);
}
