/*
 * Shows and hides the soft keyboard for a view, and cross-fades between a content view and a
 * loading indicator. The fade ends by setting the indicator's visibility to a given mode, GONE by
 * default. Calling it with the two views swapped reverses the switch.
 */
package com.calvinor.revinateandroid.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIUtil {

  public static void showKeyboard(View view) {

    LogIt.d(UIUtil.class, "showKeyboard");

    InputMethodManager inputMethodManager =
            (InputMethodManager) view.getContext().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);

    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  public static void hideKeyboard(View view) {

    if (view == null) {
      LogIt.w(UIUtil.class, "hideKeyboard called with null view");
      return;
    }

    LogIt.d(UIUtil.class, "hideKeyboard");

    InputMethodManager imm = (InputMethodManager) view.getContext()
            .getSystemService(Activity.INPUT_METHOD_SERVICE);

    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }


  public static void showContentOrLoadingIndicator(final View contentView, final View loadingIndicatorView, final int shortAnimTime, final int mode) {
    if (DeviceUtil.hasHoneycombMR1()) {
      contentView.setVisibility(View.VISIBLE);
      // Clearing the listener drops any end-of-fade callback left from a call where this view was
      // the indicator; that callback would otherwise hide the view again once its animation ends.
      contentView.animate().setListener(null).alpha(1).setDuration(shortAnimTime);

      loadingIndicatorView.animate().alpha(0).setDuration(shortAnimTime).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Visibility changes only after the fade reaches alpha 0, so the indicator stays laid
          // out while it fades.
          loadingIndicatorView.setVisibility(mode);
        }
      });
    } else {
      // On this path both views switch at once, with no animation.
      contentView.setVisibility(View.VISIBLE);
      loadingIndicatorView.setVisibility(mode);
    }
  }

  public static void showContentOrLoadingIndicator(final View contentView, final View loadingIndicatorView, final int shortAnimTime) {
    showContentOrLoadingIndicator(contentView, loadingIndicatorView, shortAnimTime, View.GONE);
  }

}
