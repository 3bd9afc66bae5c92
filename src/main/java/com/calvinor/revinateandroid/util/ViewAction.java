/*
 * Adapts the loading/content cross-fade to ServiceAction: show brings the loading view in and
 * hides the content, and hide does the reverse, each over 200 ms.
 */
package com.calvinor.revinateandroid.util;

import android.view.View;

import com.calvinor.revinateandroid.net.ServiceAction;

public class ViewAction implements ServiceAction {

  private View mLoadingView;
  private View mContentView;

  public ViewAction(View loadingView, View contentView) {
    mLoadingView = loadingView;
    mContentView = contentView;
  }

  @Override
  public void show() {
    UIUtil.showContentOrLoadingIndicator(mLoadingView, mContentView, 200);
  }

  @Override
  public void hide() {
    UIUtil.showContentOrLoadingIndicator(mContentView, mLoadingView, 200);
  }
}
