/*
 * Shows one review or survey response in full and carries out the actions the host pager activity
 * routes to it. Before the view exists, setReview must supply the review, or the saved state must
 * hold it as JSON bytes; onCreateView then calls initView. initView fills the header, ratings and
 * body, builds the question, guest info and response panels, and arranges the tab strip from which
 * panels got rows. Forwarding, save/unsave, ticket and reply actions start activities or network
 * calls, and their results update mReview, the status icons and the listeners. Translation fills a
 * cloned review on a background thread and hands it to the main thread through a Handler.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flurry.android.FlurryAgent;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.bo.Language;
import com.calvinor.revinateandroid.bo.MultipleChoiceOptions;
import com.calvinor.revinateandroid.bo.QuestionAnswers;
import com.calvinor.revinateandroid.bo.ReviewResponse;
import com.calvinor.revinateandroid.bo.ReviewSite;
import com.calvinor.revinateandroid.bo.Survey;
import com.calvinor.revinateandroid.bo.SurveyGuestStayInfo;
import com.calvinor.revinateandroid.bo.SurveyTopicAnswers;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.ui.widget.RatingBlueBar;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.GoogleTranslateHelper;
import com.calvinor.revinateandroid.util.InternalNotificationUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.ProgressBarAction;
import com.calvinor.revinateandroid.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the pager's communicator interface, so the host activity calls the click methods
 * below on this fragment; getFragmentCommunicator hands back this instance.
 */
public class ReviewDetailFragment extends BaseDetailFragment implements BaseViewPagerActivity.FragmentCommunicator {
	/**
	 * Progress indicator shared by the save/unsave request and the translation thread; it is
	 * created in onCreate because it needs the hosting activity.
	 */
	private ProgressBarAction mProgressBarAction;
	
	/**
	 * Review currently on screen. It comes from setReview or from saved state, and the ticket,
	 * reply and save handlers change its flags in place.
	 */
	private CompetitorReview mReview;
	/**
	 * Handles the save/unsave network reply. It is built with the shared progress bar as its
	 * ServiceAction.
	 */
	private ReviewSaveUnsaveListener mReviewSaveUnsaveListener;
	/**
	 * Mapper used to write the review to JSON bytes in onSaveInstanceState and to read it back in
	 * onCreateView.
	 */
	private ObjectMapper mMapper = CalvinorApplication.getObjectMapper();
	
	/**
	 * Tab click handler. It clears every tab selection and hides all four panels, then selects
	 * only the clicked tab and shows its panel, so no more than one panel is visible at a time.
	 */
	private View.OnClickListener viewListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//Reset state
			mTextViewReview.setSelected(false);
			mTextViewQuestions.setSelected(false);
			mTextViewGuestInfo.setSelected(false);
			mTextViewResponse.setSelected(false);
			
			mLayoutReview.setVisibility(LinearLayout.GONE);
			mLayoutQuestion.setVisibility(LinearLayout.GONE);
			mLayoutGuestInfo.setVisibility(LinearLayout.GONE);
			mLayoutReviewResponse.setVisibility(LinearLayout.GONE);
			
			//Set current state
			switch (v.getId()) {
			case R.id.text_view_review:
				mTextViewReview.setSelected(true);
				mLayoutReview.setVisibility(LinearLayout.VISIBLE);
				break;
			case R.id.text_view_question:
				mTextViewQuestions.setSelected(true);
				mLayoutQuestion.setVisibility(LinearLayout.VISIBLE);
				// The questions and guest info tabs also log an analytics event each time they are
				// opened.
				FlurryAgent.logEvent("detailView-Questions");
				break;
			case R.id.text_view_guest_info:
				mTextViewGuestInfo.setSelected(true);
				// The guest info panel stays hidden when it has no rows, even though its tab is
				// selected.
				if (mLayoutGuestInfo.getChildCount() > 0) {
					mLayoutGuestInfo.setVisibility(LinearLayout.VISIBLE);
				}
				FlurryAgent.logEvent("detailView-GuestInfo");
				break;
			case R.id.text_view_response:
				mTextViewResponse.setSelected(true);
				mLayoutReviewResponse.setVisibility(LinearLayout.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

    /**
     * Builds the progress bar from the activity and gives it to the save/unsave listener, so both
     * share one indicator.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressBarAction = new ProgressBarAction(getActivity());
        mReviewSaveUnsaveListener = new ReviewSaveUnsaveListener(mProgressBarAction);
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Stores the review as JSON bytes under "review". If serialization fails the error is
			// only logged, the key is missing, and onCreateView then has nothing to restore.
			outState.putByteArray("review", mMapper.writeValueAsBytes(mReview));
		} catch (JsonProcessingException e) {
			LogIt.e(ReviewDetailFragment.class, e, e.getMessage());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
	    // Restores from saved state only when no review was set. A review passed in through
	    // setReview therefore takes priority over the saved bytes. Any parse or mapping failure is
	    // logged and leaves mReview null, after which initView logs and returns without filling
	    // the view.
	    if (mReview == null && savedInstanceState != null && savedInstanceState.containsKey("review")) {
	    	try {
				mReview = mMapper.readValue(savedInstanceState.getByteArray("review"), CompetitorReview.class);
			} catch (JsonParseException e) {
				LogIt.e(ReviewDetailFragment.class, e, e.getMessage());
			} catch (JsonMappingException e) {
				LogIt.e(ReviewDetailFragment.class, e, e.getMessage());
			} catch (IOException e) {
				LogIt.e(ReviewDetailFragment.class, e, e.getMessage());
			}
	    }
		
	    initView(mReview);
		
		return view;
	}

	public CompetitorReview getReview() {
		return mReview;
	}

	/**
	 * Only stores the reference and draws nothing, so it has to be called before onCreateView
	 * runs.
	 */
	public void setReview(CompetitorReview review) {
		this.mReview = review;
	}

	/**
	 * Writes every header field and panel from the given review. It is used on first display and
	 * again, with the original or the translated copy, when translation is toggled. It returns
	 * early when the review is null or the fragment is detached, because getString and the
	 * inflaters below need an activity.
	 */
	private void initView(CompetitorReview review) {
		if (review == null) {
			LogIt.e(ReviewDetailFragment.class, "Review is null");
			return;
		}
		if (getActivity() == null) {
			return;
		}

		String strYes = getString(R.string.dialog_yes_button);
		String strNo = getString(R.string.dialog_no_button);
		
		// Title
		if(!TextUtils.isEmpty(review.getTitle())){
			mTextViewTitle.setText(Html.fromHtml(review.getTitle().trim()));
		}else if(!TextUtils.isEmpty(review.getBody())){//no title, use the description
			mTextViewTitle.setText(Html.fromHtml(review.getBody().trim())); 
		}else if((review.getSurvey() != null) && (!TextUtils.isEmpty(review.getSurvey().getSurveyChannelName()))){
		    mTextViewTitle.setText(Html.fromHtml(review.getSurvey().getSurveyChannelName().trim()));
		}
		// Saved indicator
		mImageViewSaved.setVisibility(review.isSaved() ? View.VISIBLE
				: View.GONE);
		
		mImageViewTicket.setVisibility(review.isTicketed() ? View.VISIBLE : View.GONE);
		
		//Replied indicator
		mImageViewResponse.setVisibility(review.isPosted() || review.isReplied() ? View.VISIBLE : View.GONE);

		// Site Logo
		int iconResource = getImageSiteResource(review.getReviewSite());
		if (iconResource != 0) {
            mImageViewIcon.setVisibility(View.VISIBLE);
            mTextViewSiteName.setVisibility(View.GONE);

            mImageViewIcon.setDefaultImageResId(iconResource);
            mImageViewIcon.setImageResource(iconResource);
        } else if(review.getReviewSite()!= null) {
            String siteName = review.getReviewSite().getDisplayName();

            if (!TextUtils.isEmpty(siteName)
                    && "Calvinor Surveys".equalsIgnoreCase(siteName)) {
                mImageViewIcon.setVisibility(View.VISIBLE);
                mTextViewSiteName.setVisibility(View.GONE);

                mImageViewIcon
                        .setDefaultImageResId(R.drawable.icon_calvinor_logo);
                mImageViewIcon.setImageResource(R.drawable.icon_calvinor_logo);
            }
        }else {
            // This branch runs only when the review site is null, so the site name text is always
            // set to an empty string here.
            mImageViewIcon.setVisibility(View.GONE);
            mTextViewSiteName.setVisibility(View.VISIBLE);
            
            mTextViewSiteName.setText(review.getReviewSite() != null ? review.getReviewSite().getDisplayName() : "");
		}

		// Rating
		mRatingBar.setRating(review.getRating());
		mTextViewReviewDate.setText(StringUtil.getDateReviewDetail(review
				.getDateCollected()));// Date
		// Sub-ratings are drawn only when the map exists; see loadSubRatings for how earlier bars
		// are cleared.
		if (review.getSubratings() != null) {
			loadSubRatings(review.getSubratings());
		}

		// Trip Type
		if (!TextUtils.isEmpty(review.getTripType())) {
			mLayoutTripType.setVisibility(LinearLayout.VISIBLE);
			mTextViewTripType.setText(review.getTripType());
		}

		// Recommend
		if (review.isRecommends() != null) {
			mLayoutRecommended.setVisibility(LinearLayout.VISIBLE);
			mTextViewRecommended.setText(review.isRecommends() ? strYes : strNo);
		}

		// Description
		if (!TextUtils.isEmpty(review.getBody())) {
			mTextViewDescription.setText(Html.fromHtml(review.getBody()));

			if (!TextUtils.isEmpty(review.getAuthor())) {// Review by
				// The line is built from the review_by template, then " (location) " if present,
				// then the review_by_author date text. For example, it ends with " (Paris) "
				// followed by the short date.
				StringBuilder builder = new StringBuilder(getString(R.string.review_by, review.getAuthor()));
		        if (!TextUtils.isEmpty(review.getAuthorLocation())){
		            builder.append(String.format(" (%s) ", review.getAuthorLocation()));
		        }
				
		        if(review.getReviewDate() != null){
		            builder.append(getString(R.string.review_by_author, StringUtil.getShortDateReviewDetail(review.getReviewDate())));
		        }
	
			    mTextViewReviewBy.setText(builder.toString());
			} else {
				mTextViewReviewBy.setVisibility(View.GONE);
			}

			mLayoutReview.setVisibility(LinearLayout.VISIBLE);
		} else {
			mLayoutLabel.setVisibility(LinearLayout.GONE);
			mLayoutReview.setVisibility(LinearLayout.GONE);
		}

		//Responses
        mTextViewReview.setOnClickListener(viewListener);
        mTextViewQuestions.setOnClickListener(viewListener);
        mTextViewGuestInfo.setOnClickListener(viewListener);
        mTextViewResponse.setOnClickListener(viewListener);
        
		// All three panel builders must run before the child-count checks below, since the tab
		// strip is arranged from which panels ended up with rows.
		initQuestionView(review);
		initGuestInfoView(review);
		initResponseView(review);
		// The tab strip appears when any of the question, guest info or response panels has rows.
		if (mLayoutQuestion.getChildCount() > 0
				|| mLayoutGuestInfo.getChildCount() > 0
				|| mLayoutReviewResponse.getChildCount() > 0) {
			mLayoutLabel.setVisibility(LinearLayout.GONE);
			mLayoutCalvinor.setVisibility(LinearLayout.VISIBLE);

			// Tabs are shaped by position: the first visible tab gets the left drawable, later
			// ones get middle, the last gets right, and a lone tab gets the plain one. The first
			// visible tab starts selected with its panel shown. Example: with review and guest
			// info only, Review is left and selected, and guest info starts as middle; the fix-up
			// pass below reshapes it to right.
			if (mLayoutReview.getVisibility() == View.VISIBLE) {
				mTextViewReview.setBackground(getResources().getDrawable(R.drawable.action_tab_left));
				mTextViewReview.setVisibility(View.VISIBLE);
				mTextViewReview.setSelected(true);
			} else {
				mTextViewReview.setVisibility(View.GONE);
				mTextViewReview.setSelected(false);
			}

			// Questions become the first tab, selected with its panel shown, only when the Review
			// tab is hidden; otherwise they sit in the middle, and the divider before them is
			// shown.
			if (mLayoutQuestion.getChildCount() > 0) {
				mTextViewQuestions.setVisibility(View.VISIBLE);
				if (mTextViewReview.getVisibility() == View.VISIBLE) {
					mLineReview.setVisibility(View.VISIBLE);
					mTextViewQuestions.setBackground(getResources().getDrawable(R.drawable.action_tab_middle));
					mLayoutQuestion.setVisibility(View.GONE);
					mTextViewQuestions.setSelected(false);
				} else {
					mLineReview.setVisibility(View.GONE);
					mTextViewQuestions.setBackground(getResources().getDrawable(R.drawable.action_tab_left));
					mTextViewQuestions.setSelected(true);
					mLayoutQuestion.setVisibility(View.VISIBLE);
				}
			} else {
				mTextViewQuestions.setVisibility(View.GONE);
				mLineReview.setVisibility(View.GONE);
				mLayoutQuestion.setVisibility(View.GONE);
			}

			// Guest info is the first tab only when neither Review nor Questions is visible.
			if (mLayoutGuestInfo.getChildCount() > 0) {
				mTextViewGuestInfo.setVisibility(View.VISIBLE);
				if (mTextViewReview.getVisibility() == View.VISIBLE
						|| mTextViewQuestions.getVisibility() == View.VISIBLE) {
					mLineQuestion.setVisibility(View.VISIBLE);
					mTextViewGuestInfo.setBackground(getResources().getDrawable(R.drawable.action_tab_middle));
					mLayoutGuestInfo.setVisibility(View.GONE);
				} else {
					mLineQuestion.setVisibility(View.GONE);
					mTextViewGuestInfo.setBackground(getResources().getDrawable(R.drawable.action_tab_left));
					mTextViewGuestInfo.setSelected(true);
					mLayoutGuestInfo.setVisibility(View.VISIBLE);
				}
			} else {
				mTextViewGuestInfo.setVisibility(View.GONE);
				mLineQuestion.setVisibility(View.GONE);
				mLayoutGuestInfo.setVisibility(View.GONE);
			}

			// Response is always the last tab when shown: right-shaped after any other tab, or
			// plain and selected when it is alone.
			if (mLayoutReviewResponse.getChildCount() > 0) {
				mTextViewResponse.setVisibility(View.VISIBLE);
				if (mTextViewReview.getVisibility() == View.VISIBLE
						|| mTextViewQuestions.getVisibility() == View.VISIBLE
						|| mTextViewGuestInfo.getVisibility() == View.VISIBLE) {
					mLineGuestInfo.setVisibility(View.VISIBLE);
					mTextViewResponse.setBackground(getResources().getDrawable(R.drawable.action_tab_right));
					mTextViewResponse.setSelected(false);
					mLayoutReviewResponse.setVisibility(View.GONE);
				} else {
					mLineGuestInfo.setVisibility(View.GONE);
					mTextViewResponse.setBackground(getResources().getDrawable(R.drawable.action_tab));
					mTextViewResponse.setSelected(true);
					mLayoutReviewResponse.setVisibility(View.VISIBLE);
				}
			} else {
				mLineGuestInfo.setVisibility(View.GONE);
				mTextViewResponse.setVisibility(View.GONE);
				mLayoutReviewResponse.setVisibility(View.GONE);
			}

			// Fix-up pass for when there is no Response tab. In that case the last visible tab is
			// reshaped from middle to right, or to plain and selected when it is the only tab.
			// With response and guest info both empty, the strip exists only because questions
			// have rows, so Questions is visible in this branch.
			if (View.GONE == mTextViewResponse.getVisibility()) {
				if (View.GONE == mTextViewGuestInfo.getVisibility()) {
					if (View.GONE == mTextViewReview.getVisibility()) {
						mTextViewQuestions.setBackground(getResources().getDrawable(R.drawable.action_tab));
						mTextViewQuestions.setSelected(true);
						mLayoutQuestion.setVisibility(View.VISIBLE);
					} else {
						mTextViewQuestions.setBackground(getResources().getDrawable(R.drawable.action_tab_right));
						mTextViewQuestions.setSelected(false);
						mLayoutQuestion.setVisibility(View.GONE);
					}
				} else {
					// Guest info is alone only when both Review and Questions are hidden;
					// otherwise it becomes the right-hand, unselected tab.
					if (View.GONE == mTextViewReview.getVisibility()
							&& View.GONE == mTextViewQuestions.getVisibility()) {
						mTextViewGuestInfo.setBackground(getResources().getDrawable(R.drawable.action_tab));
						mTextViewGuestInfo.setSelected(true);
						mLayoutGuestInfo.setVisibility(View.VISIBLE);
					} else {
						mTextViewGuestInfo.setBackground(getResources().getDrawable(R.drawable.action_tab_right));
						mTextViewGuestInfo.setSelected(false);
						mLayoutGuestInfo.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// With no extra panels there is no tab strip, and the label simply follows the review
			// panel's visibility.
			mLayoutLabel.setVisibility(mLayoutReview.getVisibility());
			mLayoutCalvinor.setVisibility(LinearLayout.GONE);
		}
		
		// The NPS badge is chosen from the parsed score: 9 and above is promoter, 7 to 8 is
		// passive, and anything lower is detractor. For example, "8" gives passive and "6" gives
		// detractor.
		Survey survey = review.getSurvey();
		if(survey != null && !TextUtils.isEmpty(survey.getNps())){
			int nps = Integer.valueOf(survey.getNps());
			mSurveyStatusView.setVisibility(View.VISIBLE);
			if(nps > 8){
				mSurveyStatusView.setText(getString(R.string.promoter));
				mSurveyStatusView.setBackgroundResource(R.drawable.bg_suvey_status_promoter);
				mSurveyStatusView.setTextColor(getResources().getColor(R.color.promoter_text_color));
			}else if(nps > 6){
				mSurveyStatusView.setText(getString(R.string.passive));
				mSurveyStatusView.setBackgroundResource(R.drawable.bg_suvey_status_passive);
				mSurveyStatusView.setTextColor(getResources().getColor(R.color.passive_text_color));
			}else{
				mSurveyStatusView.setText(getString(R.string.detractor));
				mSurveyStatusView.setBackgroundResource(R.drawable.bg_suvey_status_detractor);
				mSurveyStatusView.setTextColor(getResources().getColor(R.color.detractor_text_color));
			}
		} else {
			mSurveyStatusView.setVisibility(View.GONE);
		}
		// The channel type label and the channel name row are each hidden when their text is
		// empty.
		if(review.getSurveyChannel() != null){
			String type = review.getSurveyChannel().getType();
			mSurveyTypeView.setText(type);
			mSurveyTypeView.setVisibility(TextUtils.isEmpty(type) ? View.GONE : View.VISIBLE);
			
			mSurveyNameLayout.setVisibility(TextUtils.isEmpty(review.getSurveyChannel().getName()) ? View.GONE : View.VISIBLE);
			mSurveyNameView.setText(review.getSurveyChannel().getName());
		} else {
			mSurveyTypeView.setVisibility(View.GONE);
			mSurveyNameLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the response panel's contents only when the response has a non-empty body.
	 * Otherwise the panel is left as it is, and its child count decides whether the Response tab
	 * appears.
	 */
	private void initResponseView(CompetitorReview review) {
		if (review == null) {
			LogIt.e(ReviewDetailFragment.class, "Review is null");
			return;
		}
		if (review.getResponse() != null
				&& !TextUtils.isEmpty(review.getResponse().getBody())) {
			ReviewResponse response = review.getResponse();
			mLayoutReviewResponse.removeAllViews();
			// Inflated without a parent, then attached to the panel with addView below.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_response, null);
			TextView textViewContent = (TextView) view
					.findViewById(R.id.response_content);
			TextView textViewResponseBy = (TextView) view
					.findViewById(R.id.response_by);

			textViewContent.setText(response.getBody());
			// Fills the response_from template with the response author and the formatted response
			// date.
			textViewResponseBy.setText(getString(R.string.review_response_from,
					response.getAuthor(),
					StringUtil.getDateReviewDetail(response.getDate())));
			mLayoutReviewResponse.addView(view);
		}
	}

	/**
	 * Builds one card per survey topic, ordered by position. Each card holds one row per answered
	 * question, also ordered by position. Cards with no rows are left out, so the panel's child
	 * count counts only topics with answers.
	 */
	private void initQuestionView(CompetitorReview review) {
		if (review == null) {
			LogIt.e(ReviewDetailFragment.class, "Review is null");
			return;
		}
		List<SurveyTopicAnswers> topicAnswersArrayList = review.getAnswerList();
		if (topicAnswersArrayList != null && topicAnswersArrayList.size() > 0) {
			mLayoutQuestion.removeAllViews();

			//position order
			List<SurveyTopicAnswers> sortedTopicAnswers = new ArrayList<SurveyTopicAnswers>();
			// Insertion sort by position. Each topic is inserted before the first sorted item
			// whose position is greater or equal, or after the last one if there is none. Example
			// with positions 3, 1, 2: [3], then [1, 3], then 2 is scanned past 1 and inserted
			// before 3, giving [1, 2, 3].
			int index = 0;
			for (SurveyTopicAnswers topicAnswers : topicAnswersArrayList) {
				int pos = topicAnswers.getPosition();
				if (sortedTopicAnswers.size() == 0) {
					sortedTopicAnswers.add(topicAnswers);
				} else {
					for (SurveyTopicAnswers t : sortedTopicAnswers) {
						if (t.getPosition() >= pos) {
							index = sortedTopicAnswers.indexOf(t);
							break;
						} else {
							index = sortedTopicAnswers.indexOf(t) + 1;
						}
					}
					sortedTopicAnswers.add(index, topicAnswers);
				}
			}

			for (SurveyTopicAnswers topicAnswers : sortedTopicAnswers) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_question, null);

				TextView textViewTitle = (TextView) view.findViewById(R.id.text_view_title);
				// Only topics of type "custom" show their upper-cased name as a header.
				if ("custom".equalsIgnoreCase(topicAnswers.getType())) {
					textViewTitle.setText(topicAnswers.getName().toUpperCase());
					textViewTitle.setVisibility(View.VISIBLE);
				} else {
					textViewTitle.setVisibility(View.GONE);
				}

				LinearLayout layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
				List<QuestionAnswers> questionAnswersArrayList = topicAnswers.getAnswerList();
				if (questionAnswersArrayList != null && questionAnswersArrayList.size() > 0) {
					//position order
					List<QuestionAnswers> sortedQuestionAnswers = new ArrayList<QuestionAnswers>();
					// Same insertion sort as for topics, applied here to the questions inside one
					// topic.
					int i = 0;
					for (QuestionAnswers questionAnswers : questionAnswersArrayList) {
						int pos = questionAnswers.getPosition();
						if (sortedQuestionAnswers.size() == 0) {
							sortedQuestionAnswers.add(questionAnswers);
						} else {
							for (QuestionAnswers qa : sortedQuestionAnswers) {
								if (qa.getPosition() >= pos) {
									i = sortedQuestionAnswers.indexOf(qa);
									break;
								} else {
									i = sortedQuestionAnswers.indexOf(qa) + 1;
								}
							}
							sortedQuestionAnswers.add(i, questionAnswers);
						}
					}

					for (QuestionAnswers questionAnswers : sortedQuestionAnswers) {
						View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_content_question, null);
						//Title
						TextView textViewTitleQuestion = (TextView) v.findViewById(R.id.text_view_title);
						textViewTitleQuestion.setText(questionAnswers.getName().toUpperCase());
						//Content
						TextView textViewContentQuestion = (TextView) v.findViewById(R.id.text_view_content);
						
						// A question that offers N/A and was answered N/A always gets a row,
						// skipping the type handling and the empty-text check below.
						if (questionAnswers.isNaOption() && questionAnswers.isNotApplicableAnswer()) {
							textViewContentQuestion.setText("N/A");
							layoutContent.addView(v);
							 continue;
						}
						String type = questionAnswers.getType();

						if (type.equalsIgnoreCase("rating")) {
							// Rating answers are shown out of 5; for example, 4 becomes "4/5".
							textViewContentQuestion.setText(String.format("%d/5", questionAnswers.getRatingAnswer()));
						} else if (type.equalsIgnoreCase("text")) {
							textViewContentQuestion.setText(questionAnswers.getTextAnswer());
						} else if (type.equalsIgnoreCase("multi_multi")) {
							// For "multi_multi", only the first chosen answer URI is matched
							// against the options, and the value of the matching option is shown;
							// if several match, the last one wins. With no chosen answers the row
							// shows "N/A".
							List<String> options = questionAnswers.getMultipleChoiceAnswers();
							if(options != null && !options.isEmpty()){
								for (MultipleChoiceOptions option : questionAnswers.getMultipleChoiceOptions()) {
									if (option.getUri().equalsIgnoreCase(options.get(0))) {
										textViewContentQuestion.setText(option.getValue());
									}
								}
								
							} else {
								textViewContentQuestion.setText("N/A");
							}
						} else if (type.equalsIgnoreCase("multi_single")) {
							// For "multi_single", the values of every option whose URI is among
							// the chosen answers are joined in option order with no separator. For
							// example, chosen A and B show "AB". If nothing matches, the text
							// stays empty and the row is dropped below.
							List<String> options = questionAnswers.getMultipleChoiceAnswers();
							List<MultipleChoiceOptions> optionsList = questionAnswers.getMultipleChoiceOptions();
							if(optionsList != null && options != null && !options.isEmpty()){
							StringBuffer stringBuffer = new StringBuffer();
							for (MultipleChoiceOptions option : optionsList) {
								if(options.contains(option.getUri())){
									stringBuffer.append(option.getValue());
								}
							}
							
								if(!TextUtils.isEmpty(stringBuffer.toString())){
									textViewContentQuestion.setText(stringBuffer.toString());
								}
								
							} 
						} else if (type.equalsIgnoreCase("yes_no")) {
							textViewContentQuestion.setText(questionAnswers.isYesNoAnswer() ? "Yes" : "No");
						} else if (type.equalsIgnoreCase("range")) {
							// The NPS question shows the bare number. Other range questions show
							// the answer over the option's right value, for example "7/10".
							// Without a range option nothing is set and the row is dropped.
							if(questionAnswers.getName().equalsIgnoreCase("Net Promoter Score")){
								textViewContentQuestion.setText(String.format("%d", questionAnswers.getRangeAnswer()));
							} else if(questionAnswers.getQuestionRangeOption() != null){
								textViewContentQuestion.setText(questionAnswers.getRangeAnswer()
										+"/" + questionAnswers.getQuestionRangeOption().getRightValue());
							}
						}
						// Rows whose content stayed empty are not added; this covers unknown types
						// and unmatched choices.
						if(!TextUtils.isEmpty(textViewContentQuestion.getText())){
							
							layoutContent.addView(v);


						}
					}
				}
				// A topic card is added only when it got at least one row. The bottom margin of 16
				// is given in pixels.
				if (layoutContent.getChildCount() > 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					params.bottomMargin = 16;
					view.setLayoutParams(params);
					mLayoutQuestion.addView(view);
				}
			}
		}
	}

	/**
	 * Adds one title/value row per non-empty stay field, in fixed order. The panel is cleared and
	 * filled only when the survey has stay info. The review date row also depends on stay info
	 * existing, even though its value comes from the review.
	 */
	private void initGuestInfoView(CompetitorReview review) {
		if (review != null) {
			Survey survey = review.getSurvey();
			if (survey != null) {
				SurveyGuestStayInfo guestStayInfo = survey
						.getSurveyGuestStayInfo();

				if (guestStayInfo != null) {
					mLayoutGuestInfo.removeAllViews();

					// The name row joins the first and last names with a space; a first name with
					// no last name leaves a trailing space, for example "Ana ".
					if (!TextUtils.isEmpty(guestStayInfo.getFirstName())
							|| !TextUtils.isEmpty(guestStayInfo.getLastName())) {
						StringBuffer stringBuffer = new StringBuffer();
						if (!TextUtils.isEmpty(guestStayInfo.getFirstName())) {
							stringBuffer.append(guestStayInfo.getFirstName());
							stringBuffer.append(" ");
						}
						if (!TextUtils.isEmpty(guestStayInfo.getLastName())) {
							stringBuffer.append(guestStayInfo.getLastName());
						}

						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Guest Name:");
						textViewContent.setText(stringBuffer);
						mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getChannel())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Channel:");
						textViewContent.setText(guestStayInfo.getChannel());
						mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getCheckInDate())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Check In Date:");
						// Check-in and check-out strings are reformatted through
						// StringUtil.getDDMMYY before display.
						textViewContent.setText(StringUtil
								.getDDMMYY(guestStayInfo.getCheckInDate()));
						mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getCheckOutDate())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Check Out Date:");
						textViewContent.setText(StringUtil
								.getDDMMYY(guestStayInfo.getCheckOutDate()));
						mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getConfirmationCode())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Confirmation Code:");
						textViewContent.setText(guestStayInfo
								.getConfirmationCode());
						mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getCity())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("City:");
						textViewContent.setText(guestStayInfo.getCity());
						mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getState())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("State:");
						textViewContent.setText(guestStayInfo.getState());
						mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getCountry())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Country:");
						textViewContent.setText(guestStayInfo.getCountry());
						mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getEmail())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Email:");
						textViewContent.setText(guestStayInfo.getEmail());
						mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getPhone())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Phone:");
						textViewContent.setText(guestStayInfo.getPhone());
						mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getRate())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Rate:");
						textViewContent.setText(guestStayInfo.getRate());
						mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getRatePlanCode())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Rate Plan Code:");
						textViewContent
								.setText(guestStayInfo.getRatePlanCode());
						mLayoutGuestInfo.addView(view);
					}

					if(review.getReviewDate() != null){
					    View view = LayoutInflater
					            .from(getActivity())
					            .inflate(R.layout.view_guest_info, null);
                        TextView textViewTitle = (TextView) view
                                .findViewById(R.id.text_view_title);
                        TextView textViewContent = (TextView) view
                                .findViewById(R.id.text_view_content);
                        textViewTitle.setText("Review Date:");
                        textViewContent.setText(StringUtil.getDateReviewDetail(review.getReviewDate()));
                        mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getRoomNumber())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Room Number:");
						textViewContent.setText(guestStayInfo.getRoomNumber());
						mLayoutGuestInfo.addView(view);
					}

					if (!TextUtils.isEmpty(guestStayInfo.getRoomType())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Room Type:");
						textViewContent.setText(guestStayInfo.getRoomType());
						mLayoutGuestInfo.addView(view);
					}
					// Shows the survey language code, replaced by the English name of the first
					// entry in HomeActivity.languages whose translate name matches it, ignoring
					// case.
					if (!TextUtils.isEmpty(survey.getLangName())) {
						View view = LayoutInflater
								.from(getActivity())
								.inflate(R.layout.view_guest_info, null);
						TextView textViewTitle = (TextView) view
								.findViewById(R.id.text_view_title);
						TextView textViewContent = (TextView) view
								.findViewById(R.id.text_view_content);

						textViewTitle.setText("Survey Language:");
						textViewContent.setText(survey.getLangName());

						if (HomeActivity.languages != null
								&& !HomeActivity.languages.isEmpty()) {
							for (Language language : HomeActivity.languages) {
								if (language.getGoogleTranslateName()
										.equalsIgnoreCase(survey.getLangName())) {
									textViewContent.setText(language
											.getEnglishName());
									break;
								}
							}
						}

						mLayoutGuestInfo.addView(view);
					}
				}
			}
		}
	}

	/**
	 * Keeps the first child of the sub-rating layout and removes the rest, so a redraw does not
	 * stack duplicate bars. It then adds one bar per map entry, in the map's iteration order.
	 */
	private void loadSubRatings(Map<String, Integer> mapSubratings) {
		if (mLayoutBlueRatings != null) {
			// Clear old
			int removeCount = mLayoutBlueRatings.getChildCount();
			if (removeCount > 1) {
				mLayoutBlueRatings.removeViews(1, removeCount - 1);
			}
		}

		for (Map.Entry<String, Integer> entry : mapSubratings.entrySet()) {
			RatingBlueBar ratingBlueBar = new RatingBlueBar(getActivity());
			ratingBlueBar.setRating(entry.getValue());
			ratingBlueBar.setLabel(entry.getKey());

			mLayoutBlueRatings.addView(ratingBlueBar);
		}
	}

	/**
	 * Looks up the site's image name in the inherited mImageResource map and returns 0 when the
	 * site is null or the name is not mapped; initView treats 0 as "no logo".
	 */
	private int getImageSiteResource(ReviewSite reviewSite) {
		if (reviewSite != null
				&& mImageResource.containsKey(reviewSite.getSiteImageName())) {
			return mImageResource.get(reviewSite.getSiteImageName());
		}

		return 0;
	}

	@Override
	public void onEmailClick() {
		// A review whose site id, taken from the site URI, equals "10002" goes straight to email.
		// Any other review opens a chooser whose item 0 is SMS and item 1 is email.
		if ("10002".equals(StringUtil
				.getIdFromUri(mReview.getReviewSite().getUri()))) {
			createEmailIntent();
		} else {
			DialogUtil.createOptionsAlertDialog(getActivity(),
					getString(R.string.dialog_select_option),
					getResources().getStringArray(R.array.reviews_send_options),
					sendSmsAndEmail());
		}
	}

	/**
	 * The subject follows the same NPS bands as initView. Without an NPS it uses the star rating,
	 * for example 4.5 gives "4.5 Stars ... of" plus the property; a rating of 0 or less gives the
	 * feedback wording. The HTML body from getBodyEmail is converted to styled text before
	 * sending.
	 */
	private void createEmailIntent(){
		String subject;

		Survey survey = mReview.getSurvey();
		if (survey != null && !TextUtils.isEmpty(survey.getNps())) {
			int nps = Integer.valueOf(survey.getNps());
			if (nps > 8) {
				subject = getString(R.string.promoter) + " on Calvinor Surveys of "
						+ mReview.getProperty();
			} else if (nps > 6) {
				subject = getString(R.string.passive) + " on Calvinor Surveys of "
						+ mReview.getProperty();
			} else {
				subject = getString(R.string.detractor) + " on Calvinor Surveys of "
						+ mReview.getProperty();
			}
		} else {
			float rating = mReview.getRating();
			if (rating > 0) {
				subject = String.valueOf(rating) + " Stars" + " on Calvinor Surveys" + " of " + mReview.getProperty();
			} else {
				subject = "Feedback on Calvinor Surveys of " + mReview.getProperty();
			}
		}
		DeviceUtil.sendEmail(getActivity(), subject, Html.fromHtml(StringUtil.getHtmlWithSingleBody(getBodyEmail())));
	}
	
	/**
	 * Fills the SMS template with the rating text, the property and the review URL.
	 */
	private void createSmsIntent(){
		StringBuilder smsBodyBuilder = new StringBuilder(getString(R.string.review_sms_content, getRatingString(), mReview.getProperty(), mReview.getReviewUrl()));
		DeviceUtil.sendSMS(getActivity(), smsBodyBuilder.toString());
	}
	
	/**
	 * The "Forward" event is logged when the chooser is built, before the user picks anything. The
	 * which index follows the order of the reviews_send_options array.
	 */
	private DialogInterface.OnClickListener sendSmsAndEmail() {
	    FlurryAgent.logEvent("Forward");
		
		return new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					createSmsIntent();
					break;
				case 1:
					createEmailIntent();
					break;
				default:
					break;
				}
				
			}
		};
	}

	/**
	 * Whole ratings lose the decimal, so 4.0 becomes "4"; fractional ratings such as 4.5 are
	 * formatted by StringUtil.getRatingString.
	 */
	private String getRatingString() {
		double rating = mReview.getRating();
		return rating % 1 == 0 ? Integer.toString((int) rating) : StringUtil.getRatingString(rating);
	}

	/**
	 * Builds an HTML email body with these lines: the property; the NPS band or star line; "By
	 * author, " plus the review date; a blank line, then the body; a blank line, then the review
	 * URL; a blank line, then the sender line and the store line with this app's package name.
	 * Empty body or URL still leave their blank-line gaps.
	 */
	private String getBodyEmail(){
		String bodyEmail = null;

		String rate = null;
		Survey survey = mReview.getSurvey();
		if (survey != null && !TextUtils.isEmpty(survey.getNps())) {
			int nps = Integer.valueOf(survey.getNps());
			if (nps > 8) {
				bodyEmail = mReview.getProperty() + "<br>" + getString(R.string.promoter) + " on Calvinor Surveys" + "<br>";
			} else if (nps > 6) {
				bodyEmail = mReview.getProperty() + "<br>" + getString(R.string.passive) + " on Calvinor Surveys" + "<br>";
			} else {
				bodyEmail =	mReview.getProperty() + "<br>" + getString(R.string.detractor) + " on Calvinor Surveys" + "<br>";
			}
		} else {
			float rating = mReview.getRating();
			if (rating > 0) {
				rate = String.valueOf(rating) + " Stars" + " on Calvinor Surveys";
				bodyEmail = mReview.getProperty() + "<br>" + rate + "<br>";
			} else {
				bodyEmail = mReview.getProperty() + "<br>" + "Feedback on Calvinor Surveys" + "<br>";
			}
		}
		String insert = "";
		if (!TextUtils.isEmpty(mReview.getAuthor())) {
			insert = "By " + mReview.getAuthor();
		}
		// The author prefix and its comma are added only when there is an author, so an anonymous
		// review's line starts directly with the date.
		if (!insert.isEmpty()) {
			bodyEmail += insert + ", ";
		}
		bodyEmail += StringUtil.getDateReviewDetail(mReview.getReviewDate());
		bodyEmail = String.format("%s<br><br>%s", bodyEmail, TextUtils.isEmpty(mReview.getBody()) ? "" : mReview.getBody());
		bodyEmail += "<br><br>" + (TextUtils.isEmpty(mReview.getReviewUrl()) ? "" : mReview.getReviewUrl());
		bodyEmail += "<br><br>" + getString(R.string.review_main_sender) + "<br>"
				+ getString(R.string.calvinor_get_it, CalvinorApplication.getInstance().getPackageName());
		return bodyEmail;
	}
	
	
	/**
	 * Does nothing beyond the no-network toast when offline. Otherwise it shows "saving" or
	 * "unsaving" according to the current flag and sends the review URI with that flag. The reply
	 * handler then updates the icon and mReview from the returned review.
	 */
	@Override
	public void onSaveUnSaveClick() {
        if (InternalNotificationUtil
                .displayNoNetworkMessageToast(getActivity()))
            return;
        
		if (mReview.isSaved()) {
			mProgressBarAction.setMessageResource(R.string.unsaving);
		} else {
			mProgressBarAction.setMessageResource(R.string.saving);
		}

		mProgressBarAction.show();
		CalvinorApi.saveUnsavePutRequest(mReview.getUri(), CompetitorReview.class, mReview.isSaved(), mReviewSaveUnsaveListener);
	}

	/**
	 * The listener set here is used without a null check in onActivityResult, but with one in the
	 * save/unsave reply.
	 */
	public void setDataChangeListener(BaseDetailFragment.OnDataChange dataChangeListener) {
		this.mDataChangeListener = dataChangeListener;
	}

	@Override
	public void onAddTicketPress() {
		// The ticket screen gets the title, or the body when the title is empty, along with the
		// tickets URL and a subject built from the review details. Request code 14 marks its
		// result.
		Intent intent = new Intent(getActivity(), AddTicketActivity.class);
		intent.putExtra("review_title", TextUtils.isEmpty(mReview.getTitle()) ? mReview.getBody() : mReview.getTitle());
		intent.putExtra("ticket_url", mReview.getTickets());
		
		String subject = StringUtil.getTicketSubject(getActivity(), mReview.getTitle(), mReview.getAuthor(), mReview.getReviewSite().getDisplayName(), mReview.getReviewDate(), mReview.getRating());
		intent.putExtra("subject", subject);
		startActivityForResult(intent, 14);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Ticket added
	    if(requestCode == 14 && resultCode == Activity.RESULT_OK){
	    	boolean isTicketSubmitted = data.getBooleanExtra("is_ticket_submited", false);
	    	mReview.setTicketed(StringUtil.fromBoolean(isTicketSubmitted));
	    	mImageViewTicket.setVisibility(isTicketSubmitted ? View.VISIBLE : View.GONE);
	    	mReviewNotifier.onTicketSubmitted(!isTicketSubmitted);
	    	mDataChangeListener.notifyDataChange();
	    }
	    
	    // Reply sent
	    if(requestCode == 103 && resultCode == Activity.RESULT_OK){
	        
	        mImageViewResponse.setVisibility(View.VISIBLE);
	        mReview.setReplied("yes");
	        //Update in reviews item
	        mReviewNotifier.onReviewResponded();
	        //Update in review detail
	        mDataChangeListener.notifyDataChange();
	    }
	}
	@Override
	public void onRespondClick() {
	    // Survey reviews send the survey extras, with hotel, review, ticket and NPS ids taken from
	    // their URIs when present, and the review URI. All other reviews send the reply endpoint
	    // and the review URI instead.
	    if(mReview != null && mReview.getSurvey() != null){
	        Intent intent = new Intent(getActivity(), RespondActivity.class);
	        intent.putExtra("subject", mReview.getProperty());
	        intent.putExtra("review_author", mReview.getAuthor());
	       
	        if(mReview.getHotel() != null && !TextUtils.isEmpty(mReview.getHotel().getUri())){
	            intent.putExtra("hotel_id", StringUtil.getIdFromUri(mReview.getHotel().getUri()));
                intent.putExtra("hotel_uri", mReview.getHotel().getUri());
	        }
	        
	        if(!TextUtils.isEmpty(mReview.getReviewUrl())){
	            intent.putExtra("review_id", StringUtil.getIdFromUri(mReview.getReviewUrl()));
	        }
	               
	        if(mReview.getTicketInfo() != null && !TextUtils.isEmpty(mReview.getTicketInfo().getUri())){
	            intent.putExtra("ticket_id", StringUtil.getIdFromUri(mReview.getTicketInfo().getUri()));
	        }
	        
	        // NPS is sent only when present, while the rating is always sent. Both branches use
	        // request code 103, so onActivityResult handles either reply the same way.
	        if(!TextUtils.isEmpty(mReview.getSurvey().getNps())){
	            intent.putExtra("review_nps", mReview.getSurvey().getNps());
	        }
	        intent.putExtra("review_rating", mReview.getRating());
	        intent.putExtra("review_type", "survey");
	        intent.putExtra("review_uri", mReview.getUri());
	        intent.putExtra("review_site", getString(R.string.surveys_reply));
	        startActivityForResult(intent, 103);
	    }else{
	        Intent intent = new Intent(getActivity(), RespondActivity.class);
	        intent.putExtra("endpoint", mReview.getReplyUrl());
	        intent.putExtra("review_site", mReview.getReviewSite().getDisplayName());
	        intent.putExtra("review_uri", mReview.getUri());
	        intent.putExtra("review_type", "review");
	        intent.putExtra("review_rating", mReview.getRating());
	         
	        if(mReview.getHotel() != null && mReview.getHotel().getUri() != null){
	            intent.putExtra("hotel_uri", mReview.getHotel().getUri());
	        }
            startActivityForResult(intent, 103);
	    }
	}
	
	/**For translate function**/
	private CompetitorReview mOriginalReview; // Keep the original review
	/**
	 * Second clone, filled in by TranslateThread and drawn by handler message 1, while
	 * mOriginalReview stays untranslated for switching back.
	 */
	private CompetitorReview mTranslatedReview; // Duplicate
	
	/**
	 * The first switch into translate mode clones the review twice and starts the translation
	 * thread. Later switches only redraw the cached translated copy through message 1. Leaving
	 * translate mode redraws the kept original. Because mOriginalReview is never cleared here,
	 * translation runs at most once per fragment.
	 */
	@Override
	public void onTranslateClick(boolean isTranslateMode) {
		if (isTranslateMode) {
			if (mOriginalReview == null && mReview != null) {
				mProgressBarAction.show();
				mOriginalReview = mReview.clone();
				mTranslatedReview = mReview.clone();
				new TranslateThread().start();
			} else {
				uiHandler.sendEmptyMessage(1);
			}
		} else {
			initView(mOriginalReview);
		}
	}
	
	/**
	 * Checked before each translate call. onBackPressed clears it, and nothing in this class sets
	 * it back to true, so it stays false for the rest of this fragment's life.
	 */
	private boolean isTranslate = true;
	
	/**
	 * Stops further translate calls, hides the progress bar, and drops a queued redraw message.
	 */
	@Override
	public void onBackPressed() {
		isTranslate = false;
		mProgressBarAction.hide();
		if (uiHandler != null) {
			uiHandler.removeMessages(1);
		}
	}
	
	/**
	 * TranslateThread posts to this handler instead of touching views, so the redraw and the toast
	 * run on the handler's own thread. Message 0 shows the error toast; message 1 draws the
	 * translated copy and hides the progress bar.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//Toast translate error
				Toast.makeText(getContext(), getString(R.string.unexpected_error_message), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				initView(mTranslatedReview);
				mProgressBarAction.hide();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Fills mTranslatedReview field by field, one blocking translate call per non-empty field.
	 * isTranslate is checked before every call, so clearing it stops further calls without
	 * interrupting the thread. Any exception posts message 0 (the error toast). Message 1 is
	 * posted in every case, so the view is redrawn with whatever fields were translated before the
	 * error. Survey type codes stay untranslated, because initView picks the rows by them.
	 */
	class TranslateThread extends Thread {
		public void run() {
			if (mTranslatedReview != null) {
				try {
					GoogleTranslateHelper translate = GoogleTranslateHelper.getInstance(getContext());
					Language language = CalvinorApplication.getPreferences().getCurrentUser().getCurrentLanguage();
					// Target language is the current user's translate name, or "en" when there is
					// no language or no name.
					translate.setTargetLanguage(language != null && language.getGoogleTranslateName() != null ? language.getGoogleTranslateName() : "en");
					//Trans title
					if (!TextUtils.isEmpty(mTranslatedReview.getTitle()) && isTranslate) {
						mTranslatedReview.setTitle(translate.translate(mTranslatedReview.getTitle()));
					}
					//Trans Body
					if (!TextUtils.isEmpty(mTranslatedReview.getBody()) && isTranslate) {
						mTranslatedReview.setBody(translate.translate(mTranslatedReview.getBody()));
					}
					//Trans Author
					if (!TextUtils.isEmpty(mTranslatedReview.getAuthor()) && isTranslate) {
						mTranslatedReview.setAuthor(translate.translate(mTranslatedReview.getAuthor()));
					}
					//Trans Author location
					if (!TextUtils.isEmpty(mTranslatedReview.getAuthorLocation()) && isTranslate) {
						mTranslatedReview.setAuthorLocation(translate.translate(mTranslatedReview.getAuthorLocation()));
					}
					//Trans trip type
					if (!TextUtils.isEmpty(mTranslatedReview.getTripType()) && isTranslate) {
						mTranslatedReview.setTripType(translate.translate(mTranslatedReview.getTripType()));
					}
					//Trans Review Response
					ReviewResponse reviewResponse = mTranslatedReview.getResponse();
					if (reviewResponse != null) {
						if (!TextUtils.isEmpty(reviewResponse.getBody()) && isTranslate) {
							reviewResponse.setBody(translate.translate(reviewResponse.getBody()));
						}
						if (!TextUtils.isEmpty(reviewResponse.getAuthor()) && isTranslate) {
							reviewResponse.setAuthor(translate.translate(reviewResponse.getAuthor()));
						}
					}
					//Trans Survey
					List<SurveyTopicAnswers> answerList = mTranslatedReview.getAnswerList();
					if (answerList != null) {
						//List of SurveyTopicAnswer
						for (SurveyTopicAnswers surveyTopicAnswers : answerList) {
							if (!TextUtils.isEmpty(surveyTopicAnswers.getName()) && isTranslate) {
								surveyTopicAnswers.setName(translate.translate(surveyTopicAnswers.getName()));
							}
							//Answer List
							List<QuestionAnswers> questionAnswerList = surveyTopicAnswers.getAnswerList();
							if (questionAnswerList != null) {
								for (QuestionAnswers questionAnswers : questionAnswerList) {
									//Trans Question
									if (!TextUtils.isEmpty(questionAnswers.getName()) && isTranslate) {
										questionAnswers.setName(translate.translate(questionAnswers.getName()));
									}
									//Answer for text
									if (!TextUtils.isEmpty(questionAnswers.getTextAnswer()) && isTranslate) {
										questionAnswers.setTextAnswer(translate.translate(questionAnswers.getTextAnswer()));
									}
								}
							}
						}
					}
					//Trans GuestInfo
					Survey survey = mTranslatedReview.getSurvey();
					// Every stay field shown in the guest info panel is translated, including
					// dates and codes, plus the checked-in-by and checked-out-by names.
					if (survey != null && survey.getSurveyGuestStayInfo() != null) {
						SurveyGuestStayInfo surveyGuestStayInfo = survey.getSurveyGuestStayInfo();
						//Room Type
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getRoomType()) && isTranslate) {
							surveyGuestStayInfo.setRoomType(translate.translate(surveyGuestStayInfo.getRoomType()));
						}
						//Room Number
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getRoomNumber()) && isTranslate) {
							surveyGuestStayInfo.setRoomNumber(translate.translate(surveyGuestStayInfo.getRoomNumber()));
						}
						//Rate Plan Code
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getRatePlanCode()) && isTranslate) {
							surveyGuestStayInfo.setRatePlanCode(translate.translate(surveyGuestStayInfo.getRatePlanCode()));
						}
						//Rate
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getRate()) && isTranslate) {
							surveyGuestStayInfo.setRate(translate.translate(surveyGuestStayInfo.getRate()));
						}
						//Phone
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getPhone()) && isTranslate) {
							surveyGuestStayInfo.setPhone(translate.translate(surveyGuestStayInfo.getPhone()));
						}
						//Email
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getEmail()) && isTranslate) {
							surveyGuestStayInfo.setEmail(translate.translate(surveyGuestStayInfo.getEmail()));
						}
						//Country
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getCountry()) && isTranslate) {
							surveyGuestStayInfo.setCountry(translate.translate(surveyGuestStayInfo.getCountry()));
						}
						//Confirm code
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getConfirmationCode()) && isTranslate) {
							surveyGuestStayInfo.setConfirmationCode(translate.translate(surveyGuestStayInfo.getConfirmationCode()));
						}
						//Channel
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getChannel()) && isTranslate) {
							surveyGuestStayInfo.setChannel(translate.translate(surveyGuestStayInfo.getChannel()));
						}
						//First name
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getFirstName()) && isTranslate) {
							surveyGuestStayInfo.setFirstName(translate.translate(surveyGuestStayInfo.getFirstName()));
						}
						//Last name
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getLastName()) && isTranslate) {
							surveyGuestStayInfo.setLastName(translate.translate(surveyGuestStayInfo.getLastName()));
						}
						//Check out
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getCheckOutDate()) && isTranslate) {
							surveyGuestStayInfo.setCheckOutDate(translate.translate(surveyGuestStayInfo.getCheckOutDate()));
						}
						//Check in
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getCheckInDate()) && isTranslate) {
							surveyGuestStayInfo.setCheckInDate(translate.translate(surveyGuestStayInfo.getCheckInDate()));
						}
						//Checked In by
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getCheckedInBy()) && isTranslate) {
							surveyGuestStayInfo.setCheckedInBy(translate.translate(surveyGuestStayInfo.getCheckedInBy()));
						}
						//Check out by
						if (!TextUtils.isEmpty(surveyGuestStayInfo.getCheckedOutBy()) && isTranslate) {
							surveyGuestStayInfo.setCheckedOutBy(translate.translate(surveyGuestStayInfo.getCheckedOutBy()));
						}
					}
					
				} catch (Exception e) {
					uiHandler.sendEmptyMessage(0);
				}
			}
			// Sent whether the loop finished or failed, so the view always redraws with whatever
			// fields were translated.
			uiHandler.sendEmptyMessage(1);
		};
	}

	@Override
	public BaseViewPagerActivity.FragmentCommunicator getFragmentCommunicator() {
		return this;
	}
	
	//For save and unsave a review item
	private class ReviewSaveUnsaveListener extends BaseNetworkListener<CompetitorReview> {

        /**
         * The service action passed in is the shared progress bar, which the base listener
         * receives.
         */
        public ReviewSaveUnsaveListener(ServiceAction serviceAction) {
            super(serviceAction);
        }
        
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            
            // A toast with the HTTP status code appears only when the error carries a network
            // response; for example, a 500 reply shows 500 in the message.
            if(error.networkResponse != null){
                Toast.makeText(getActivity(), getString(R.string.service_error_toast, error.networkResponse.statusCode), Toast.LENGTH_SHORT).show();
            }
        }
        
        @Override
        public void displayAuthorizationFailDialog() {
            DialogUtil.showAuthFailedDialog(getActivity());
        }
        
        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }

        @Override
        public void onResponse(CompetitorReview response) {
            super.onResponse(response);
            // The saved state returned by the server replaces the local one: the icon, the
            // listeners and mReview's "yes"/"no" flag all follow response.isSaved().
            mImageViewSaved.setVisibility(response.isSaved() ? View.VISIBLE : View.GONE);
            if(mDataChangeListener != null){
                mDataChangeListener.notifyDataChange();
                mDataChangeListener.notifySavedItem(response.isSaved());
            }
            mReview.setSaved(response.isSaved() ? "yes" : "no");
        }
    }
}
