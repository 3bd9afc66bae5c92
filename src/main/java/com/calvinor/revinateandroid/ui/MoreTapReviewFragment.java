/*
 * Shows save, Facebook and Twitter buttons at a given width and passes every click to one
 * listener. newInstance stores the width and saved flag as arguments, which onCreateView reads
 * back to size the root view and choose the save icon. The listener has to be set through
 * setSubMoreOptionListener before the first click, because onClick calls it directly.
 */
package com.calvinor.revinateandroid.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.calvinor.revinateandroid.R;

/**
 * Implementation of the tap more option for the navigation controller
 */
public class MoreTapReviewFragment extends Fragment implements View.OnClickListener{

    private static final String IS_SAVED = "is_saved";
    private static final String WIDTH = "with";
    private MoreOptionListener mListener;

    /**
     * width is the root view's width in pixels. isItemSaved chooses the unsave or the save icon.
     */
    public static MoreTapReviewFragment newInstance(int width, boolean isItemSaved) {
        MoreTapReviewFragment fragment = new MoreTapReviewFragment();
        Bundle extra = new Bundle();
        extra.putInt(WIDTH, width);
        extra.putBoolean(IS_SAVED, isItemSaved);
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tap_more_options, container, false);
        Bundle extras = getArguments();
        // The argument width is an exact pixel width and the height wraps its content; these
        // params replace the inflated root's own at the end of onCreateView.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(extras.getInt(WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageButton bSave = (ImageButton) rootView.findViewById(R.id.button_tap_save);
        bSave.setOnClickListener(this);

        boolean isItemSaved = extras.getBoolean(IS_SAVED);
        // The icon offers the opposite action: an item already saved shows unsave.
        if (isItemSaved) {
            bSave.setImageResource(R.drawable.action_tap_unsave);
        } else {
            bSave.setImageResource(R.drawable.action_tap_save);
        }

        rootView.findViewById(R.id.button_tap_facebook).setOnClickListener(this);
        rootView.findViewById(R.id.button_tap_twitter).setOnClickListener(this);
        rootView.setLayoutParams(layoutParams);
        return rootView;
    }

    public void setSubMoreOptionListener(MoreOptionListener listener){
        this.mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed on unchanged, so the listener tells the three buttons apart
        // by view id.
        this.mListener.onMoreClick(view);
    }
}
