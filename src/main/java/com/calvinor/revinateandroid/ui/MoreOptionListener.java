/*
 * Lets a host receive the clicked view from the more-options buttons.
 */
package com.calvinor.revinateandroid.ui;

import android.view.View;

public interface MoreOptionListener {
    void onMoreClick(View view);
}
