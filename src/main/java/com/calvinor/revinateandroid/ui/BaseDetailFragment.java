/*
 * Base fragment for detail screens that inflates one shared review-and-social layout and keeps
 * protected references to its views, so code extending it can fill them in. onCreate sets up the
 * logo lookup table and a progress helper. onCreateView then inflates
 * fragment_review_and_social_detail and binds the view fields. onAttach requires the host activity
 * to implement ReviewActivityNotifier and fails otherwise. Two nested interfaces describe
 * callbacks: ReviewActivityNotifier goes to the host, and OnDataChange is the type of the
 * data-change listener field.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.ProgressBarAction;
import com.calvinor.revinateandroid.util.ReviewImageResource;

import java.util.Hashtable;

public class BaseDetailFragment extends Fragment {

    protected NetworkImageView mImageViewIcon, mSocialImage;


    protected TextView mTextViewSiteName, mTextViewReviewDate, mTextViewReviewBy,
            mTextViewSubtitle, mTextViewTitle, mTextViewDescription, mTextViewReview,
            mTextViewQuestions, mTextViewGuestInfo, mTextViewResponse, mTextViewTripType, mTextViewRecommended,
            mTextViewShared;

    protected RatingBar mRatingBar;

    protected ImageView mImageViewResponse, mImageViewTicket, mImageViewSaved;

    /**
     * Refers to the static table in ReviewImageResource, assigned by reference in onCreate, so
     * changes made through this field change that shared table.
     */
    protected Hashtable<String, Integer> mImageResource;

    protected LinearLayout mLayoutTripType, mLayoutRecommended,
            mLayoutShared, mLayoutLabel, mLayoutCalvinor;

    protected LinearLayout mLayoutBlueRatings, mLayoutReviewResponse, mLayoutReview,
            mLayoutQuestion, mLayoutGuestInfo;

    protected View mLineQuestion, mLineGuestInfo, mLineReview;
    /**
     * Set in onAttach; it cannot be null once attached, because a host that does not implement the
     * interface makes onAttach throw.
     */
    protected ReviewActivityNotifier mReviewNotifier;
    /**
     * Built in onCreate from getActivity(), so it is null before onCreate runs.
     */
    protected ProgressBarAction mProgressBarAction;
    protected OnDataChange mDataChangeListener;

    protected TextView mSurveyStatusView;
    protected TextView mSurveyTypeView;
    protected LinearLayout mSurveyNameLayout;
    protected TextView mSurveyNameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the table and the progress helper exist by the time the
        // views are bound.
        mImageResource = ReviewImageResource.mLogoImageResource;
        mProgressBarAction = new ProgressBarAction(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // parent itself; attaching it here as well would add it twice.
        ViewGroup reviewDetailLayout = (ViewGroup) inflater.inflate(R.layout.fragment_review_and_social_detail, parent, false);
        // Every view field stays null until this method runs, and an id absent from the layout
        // leaves its field null.
        mImageViewIcon = reviewDetailLayout.findViewById(R.id.image_view_review_icon);
        mTextViewSiteName = reviewDetailLayout.findViewById(R.id.text_view_site_name);
        mTextViewTitle = reviewDetailLayout.findViewById(R.id.text_view_title);
        mRatingBar = reviewDetailLayout.findViewById(R.id.rating_bar);
        mTextViewReviewDate = reviewDetailLayout.findViewById(R.id.text_view_date_to);
        mLayoutBlueRatings = reviewDetailLayout.findViewById(R.id.layout_rating_bar);
        mLayoutReviewResponse = reviewDetailLayout.findViewById(R.id.layout_review_botton);
        mTextViewDescription = reviewDetailLayout.findViewById(R.id.text_view_description);
        mTextViewReviewBy = reviewDetailLayout.findViewById(R.id.text_view_by);
        mImageViewResponse = reviewDetailLayout.findViewById(R.id.image_view_response);
        mImageViewTicket = reviewDetailLayout.findViewById(R.id.image_view_ticket);
        mImageViewSaved = reviewDetailLayout.findViewById(R.id.image_view_save);
        mTextViewRecommended = reviewDetailLayout.findViewById(R.id.text_view_recommended);
        mTextViewTripType = reviewDetailLayout.findViewById(R.id.text_view_trip_type);
        mTextViewShared = reviewDetailLayout.findViewById(R.id.text_view_shared);
        mTextViewSubtitle = reviewDetailLayout.findViewById(R.id.text_view_subtitle);
        mLayoutTripType = reviewDetailLayout.findViewById(R.id.layout_trip_type);
        mLayoutRecommended = reviewDetailLayout.findViewById(R.id.layout_recommended);
        mLayoutShared = reviewDetailLayout.findViewById(R.id.layout_shared);
        mLayoutLabel = reviewDetailLayout.findViewById(R.id.label);
        mLayoutCalvinor = reviewDetailLayout.findViewById(R.id.ll_calvinor);
        mTextViewReview = reviewDetailLayout.findViewById(R.id.text_view_review);
        mTextViewQuestions = reviewDetailLayout.findViewById(R.id.text_view_question);
        mTextViewGuestInfo = reviewDetailLayout.findViewById(R.id.text_view_guest_info);
        mTextViewResponse = reviewDetailLayout.findViewById(R.id.text_view_response);
        mLayoutReview = reviewDetailLayout.findViewById(R.id.layout_review);
        mLayoutQuestion = reviewDetailLayout.findViewById(R.id.layout_question);
        mLayoutGuestInfo= reviewDetailLayout.findViewById(R.id.layout_guest_info);
        mLineReview =  reviewDetailLayout.findViewById(R.id.line_view_review);
        mLineQuestion = reviewDetailLayout.findViewById(R.id.line_view_question);
        mLineGuestInfo = reviewDetailLayout.findViewById(R.id.line_view_guest_info);

        mSurveyStatusView = reviewDetailLayout.findViewById(R.id.text_view_survey_status);
        mSurveyTypeView = reviewDetailLayout.findViewById(R.id.text_view_survey_type);
        mSurveyNameLayout = reviewDetailLayout.findViewById(R.id.layout_survey_name);
        mSurveyNameView = reviewDetailLayout.findViewById(R.id.text_view_survey_name);
        return reviewDetailLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, rather than later when a review action tries to
            // notify the host.
            mReviewNotifier = (ReviewActivityNotifier) activity;
        } catch (ClassCastException exception) {
            // Rethrown with the host's description in the message, so the missing interface is
            // named; the original exception is not chained.
            throw new ClassCastException(activity.toString() +
                    " must implement ReviewActivityNotifier");
        }
    }

    protected void showForceUpdateMessage(String message, String url) {
        // Uses the attached activity; getActivity() returns null once the fragment is detached.
        DialogUtil.displayForceUpdateDialog(getActivity(), message, url);
    }

    /**
     * Contract the host activity must implement, enforced by the cast in onAttach.
     */
    public interface ReviewActivityNotifier {
        void onReviewResponded();

        void onTicketSubmitted(boolean status);
    }

    /**
     * Type of mDataChangeListener, which is not assigned within this class, so code using it must
     * set it first.
     */
    public interface OnDataChange {
        void notifyDataChange();

        void notifySavedItem(boolean shouldMoveToSavedReview);
    }
}
