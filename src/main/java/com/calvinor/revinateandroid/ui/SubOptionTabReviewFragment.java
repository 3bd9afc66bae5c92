/*
 * Shows the save, Facebook and Twitter option buttons for a review and forwards every click to a
 * MoreOptionListener. newInstance stores the flags as fragment arguments, and onCreateView enables
 * the share buttons from the post and tweet flags and reads the initial saved state. setSaved
 * updates the save button's label and selection, and it runs again on resume and on hidden changes
 * because it may be called before the view exists. A listener must be set through
 * setSubMoreOptionListener before the buttons are clicked.
 */
package com.calvinor.revinateandroid.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.calvinor.revinateandroid.R;

public class SubOptionTabReviewFragment extends Fragment implements
		View.OnClickListener {

	private static final String POST = "post";
	private static final String TWEET = "tweet";
	private static final String SAVED = "saved";
	private static final String TRANSLATE = "translate";

	private Button mButtonTapSave;
	private boolean mSaved;

	private MoreOptionListener mListener;

	public SubOptionTabReviewFragment() {
		// Required empty public constructor
	}

	/**
	 * The flags are kept in arguments rather than fields, so they are restored when the fragment
	 * is recreated.
	 */
	public static SubOptionTabReviewFragment newInstance(boolean saved,
			boolean post, boolean tweet, boolean translate) {
		SubOptionTabReviewFragment fragment = new SubOptionTabReviewFragment();
		Bundle args = new Bundle();

		args.putBoolean(SAVED, saved);
		args.putBoolean(POST, post);
		args.putBoolean(TWEET, tweet);
		args.putBoolean(TRANSLATE, translate);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_tap_sub_options,
				container, false);

		mButtonTapSave = (Button) view.findViewById(R.id.button_tap_sub_save);
		View facebook = view.findViewById(R.id.button_tap_sub_facebook);
		View twitter = view.findViewById(R.id.button_tap_sub_twitter);

		Bundle args = getArguments();
		// The initial saved state comes from the arguments each time the view is created.
		mSaved = args.getBoolean(SAVED);
		boolean post = args.getBoolean(POST);
		boolean tweet = args.getBoolean(TWEET);

		facebook.setEnabled(post);
		twitter.setEnabled(tweet);

		mButtonTapSave.setOnClickListener(this);
		facebook.setOnClickListener(this);
		twitter.setOnClickListener(this);

		return view;
	}

	public void setSaved(boolean saved) {
		mSaved = saved;

		// setSaved may be called before the save button is initialized
		if (mButtonTapSave != null) {
			if (mSaved) {
				mButtonTapSave.setText(R.string.review_unsave);
			} else {
				mButtonTapSave.setText(R.string.review_save);
			}
			// Selection is the inverse of the saved state: a saved review shows the unsave label
			// and is not selected.
			mButtonTapSave.setSelected(!mSaved);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reapplies the state to a view that may have been created after setSaved was last called.
		setSaved(mSaved);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		setSaved(mSaved);
	}

	public void setSubMoreOptionListener(MoreOptionListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// All three buttons share this handler, so the listener tells them apart by the view it
		// receives.
		mListener.onMoreClick(v);
	}
}
