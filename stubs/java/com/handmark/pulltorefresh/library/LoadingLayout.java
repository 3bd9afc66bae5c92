// Stand-in for Android-PullToRefresh's loading layout (what getLoadingLayoutProxy() gives): the pull indicator with
// its state text, an optional loading drawable and the "last updated" label.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingLayout extends LinearLayout {
    private final ImageView mImage;
    private final TextView mLabel;
    private final TextView mLastUpdated;

    LoadingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mImage = new ImageView(context);
        mImage.setVisibility(GONE);
        mLabel = new TextView(context);
        mLastUpdated = new TextView(context);
        mLastUpdated.setVisibility(GONE);
        addView(mImage);
        addView(mLabel);
        addView(mLastUpdated);
        setVisibility(GONE);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdated.setText(label);
        mLastUpdated.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    /**
     * The drawable is shown still. The library's loading layouts rotate or flip it as the user
     * pulls and while refreshing.
     */
    public void setLoadingDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
        mImage.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    void show(CharSequence label) {
        mLabel.setText(label);
        setVisibility(VISIBLE);
    }
}
