/*
 * Shows one mention's details inside the detail pager and carries out the actions the hosting
 * activity forwards through FragmentCommunicator. setMentionType must be called before the view is
 * created, because initView reads the mention to decide which media, avatar, title and text fields
 * appear. Tapping the preview image opens the link in CalvinorWebViewActivity, an external app, or
 * YoutubeActivity, depending on mention kind and source domain. Save/unsave goes out as a put
 * request through CalvinorApi and MentionSaveUnsaveListener applies the answer to the badge, the
 * local mention and mDataChangeListener; adding a ticket starts AddTicketActivity and its result
 * updates the ticket state.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.MentionType;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.InternalNotificationUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.MentionTypeManager;
import com.calvinor.revinateandroid.util.StringUtil;
import com.calvinor.revinateandroid.util.VideoInitializer;

public class SocialMediaDetailFragment extends BaseDetailFragment implements BaseViewPagerActivity.FragmentCommunicator, View.OnClickListener {

    /**
     * Set through setMentionType before view creation, read by every action, and updated in place
     * after ticket and save results.
     */
    private MentionType mMentionType;
    /**
     * Tag of the child YouTube player fragment looked up in onActivityResult.
     */
    private static final String YOUTUBE_FRAGMENT = "youtube_frament";
    private MentionSaveUnsaveListener mMentionSaveUnsaveListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once and given mProgressBarAction, the same progress action that onSaveUnSaveClick
        // labels and shows.
        mMentionSaveUnsaveListener = new MentionSaveUnsaveListener(mProgressBarAction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the preview image gets this listener, and only for VIDEO and PHOTO mentions in
        // initView.
        if (v.getId() == R.id.network_image_view_social) {
            // PHOTO links always open in the in-app web view; other kinds depend on the source
            // domain below.
            if (mMentionType.getEnumMentionType() == MentionTypeManager.EnumMentionType.PHOTO) {
                openCalvinorWebView();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mMentionType.getLink()));
                // GOOGLEPLUS links go to an external app only when one can resolve the ACTION_VIEW
                // intent; otherwise they fall through to the in-app web view.
                if (mMentionType.getEnumSourceDomain() == MentionTypeManager.EnumSourceDomain.GOOGLEPLUS &&
                        DeviceUtil.canResolveIntent(getActivity(), intent)) {
                    startActivity(intent);
                } else if (mMentionType.getEnumSourceDomain() == MentionTypeManager.EnumSourceDomain.YOUTUBE) {
                    Intent youtubeIntent = new Intent(getActivity(), YoutubeActivity.class);
                    youtubeIntent.putExtra("endpoint", mMentionType.getYoutubeVideoId());
                    startActivity(youtubeIntent);
                } else {
                    openCalvinorWebView();
                }
            }
        }
    }


    private void openCalvinorWebView() {
        Intent webViewIntent = new Intent(getActivity(), CalvinorWebViewActivity.class);
        // The web view activity receives the mention link as EXTRA_TEXT.
        webViewIntent.putExtra(Intent.EXTRA_TEXT, mMentionType.getLink());
        startActivity(webViewIntent);
    }


    @Override
    public void onEmailClick() {
        MentionType.openEmailSmsSelector(getActivity(), mMentionType);
    }


    @Override
    public void onSaveUnSaveClick() {

        // A true result from the network check ends the call, so no request is sent and no
        // progress is shown.
        if (InternalNotificationUtil.displayNoNetworkMessageToast(getActivity())) {
            return;
        }
        // The label reflects the current state: a saved mention shows the unsaving message because
        // the request will unsave it.
        if (mMentionType.isSaved()) {
            mProgressBarAction.setMessageResource(R.string.unsaving);
        } else {
            mProgressBarAction.setMessageResource(R.string.saving);
        }
        mProgressBarAction.show();
        // The current saved flag is sent so the request toggles it; the UI changes only when
        // MentionSaveUnsaveListener gets the response.
        CalvinorApi.saveUnsavePutRequest(mMentionType.getUri(), MentionType.class, mMentionType.isSaved(), mMentionSaveUnsaveListener);


    }


    @Override
    public void onAddTicketPress() {
        Intent i = new Intent(getActivity(), AddTicketActivity.class);
        // An empty or null title is sent as "" so the extra is always a string.
        i.putExtra("review_title", TextUtils.isEmpty(mMentionType.getTitle()) ? "" : mMentionType.getTitle());
        i.putExtra("ticket_url", mMentionType.getTickets());
        // Request code 14 is matched in onActivityResult to read the ticket outcome.
        startActivityForResult(i, 14);
    }


    @Override
    public void onRespondClick() {

    }

    @Override
    public void onTranslateClick(boolean translatePressed) {


    }


    @Override
    public void onBackPressed() {

    }


    /**
     * Hides the review info block, shows the media layout only for VIDEO and PHOTO with a play
     * overlay for VIDEO, and shows the avatar only for TWITTER, SOCIAL_NETWORK or VIDEO mentions
     * that have one.
     */
    private void initView(View view) {
        ImageLoader imageLoader = CalvinorApplication.getImageLoader();
        view.findViewById(R.id.layout_review_info).setVisibility(View.GONE);
        MentionTypeManager.EnumMentionType enumMentionType = mMentionType.getEnumMentionType();
        if (enumMentionType == MentionTypeManager.EnumMentionType.VIDEO || enumMentionType == MentionTypeManager.EnumMentionType.PHOTO) {
            view.findViewById(R.id.layout_social_media).setVisibility(View.VISIBLE);
        }
        if (enumMentionType == MentionTypeManager.EnumMentionType.VIDEO || enumMentionType == MentionTypeManager.EnumMentionType.PHOTO) {
            if (enumMentionType == MentionTypeManager.EnumMentionType.VIDEO) {
                view.findViewById(R.id.image_view_play).setVisibility(View.VISIBLE);
            }
            NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.network_image_view_social);
            networkImageView.setOnClickListener(this);
            networkImageView.setImageUrl(mMentionType.getPreview(), imageLoader);
            networkImageView.setAdjustViewBounds(true);
        }
        if ((enumMentionType == MentionTypeManager.EnumMentionType.TWITTER ||
                enumMentionType == MentionTypeManager.EnumMentionType.SOCIAL_NETWORK ||
                enumMentionType == MentionTypeManager.EnumMentionType.VIDEO) &&
                !TextUtils.isEmpty(mMentionType.getAvatar())) {
            mImageViewIcon.setVisibility(View.VISIBLE);
            mImageViewIcon.setImageUrl(mMentionType.getAvatar(), imageLoader);
        } else {
            mImageViewIcon.setVisibility(View.GONE);
        }

        mTextViewSubtitle.setVisibility(View.VISIBLE);
        // Title falls back from title to author name to content; for example, no title and author
        // "Ann" shows "Ann".
        if (!TextUtils.isEmpty(mMentionType.getTitle())) {
            mTextViewTitle.setText(Html.fromHtml(mMentionType.getTitle()));
        } else if (!TextUtils.isEmpty(mMentionType.getAuthorName())) {
            mTextViewTitle.setText(Html.fromHtml(mMentionType.getAuthorName()));
        } else {
            mTextViewTitle.setText(Html.fromHtml(mMentionType.getContent()));
        }
        mTextViewSubtitle.setVisibility(View.VISIBLE);
        mTextViewSubtitle.setText(StringUtil.getDateReviewDetail(mMentionType.getCreatedAt()));
        mImageViewSaved.setVisibility(mMentionType.isSaved() ? View.VISIBLE : View.INVISIBLE);
        mImageViewTicket.setVisibility(mMentionType.isTicketed() ? View.VISIBLE : View.INVISIBLE);
        mImageViewResponse.setVisibility(View.INVISIBLE);
        mTextViewDescription.setText(Html.fromHtml(mMentionType.getContent()));
        // The byline joins author and short date; without an author it is hidden.
        if (!TextUtils.isEmpty(mMentionType.getAuthorName())) {
            mTextViewReviewBy.setText(getString(R.string.review_by, mMentionType.getAuthorName() + " " + StringUtil.getShortDateReviewDetail(mMentionType.getCreatedAt())));
        } else {
            mTextViewReviewBy.setVisibility(View.GONE);
        }
        mLayoutReviewResponse.setVisibility(View.GONE);
        view.findViewById(R.id.label).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14) {
            if (resultCode == Activity.RESULT_OK) {
                // The ticket flag defaults to false when the result lacks the extra.
                boolean isSubmitted = data.getBooleanExtra("is_ticket_submited", false);
                // fromBoolean converts the flag into the string form the mention model stores.
                mMentionType.setTicketed(StringUtil.fromBoolean(isSubmitted));
                mImageViewTicket.setVisibility(isSubmitted ? View.VISIBLE : View.INVISIBLE);
                // Negated on purpose: a submitted ticket disables the activity's ticket buttons.
                mReviewNotifier.onTicketSubmitted(!isSubmitted);
                mDataChangeListener.notifyDataChange();
            }
        } else if (requestCode == 1) {
            YouTubePlayerSupportFragmentX fragment = (YouTubePlayerSupportFragmentX) getChildFragmentManager().
                    findFragmentByTag(YOUTUBE_FRAGMENT);
            if (fragment != null) {
                fragment.initialize(getString(R.string.youtube_player_google_dev_key), new VideoInitializer
                        (getActivity(), mMentionType.getYoutubeVideoId()));
            } else {
                LogIt.e(SocialMediaDetailFragment.class, "Youtube fragment is null after onActivityResult called");
            }
        }


    }


    @Override
    public BaseViewPagerActivity.FragmentCommunicator getFragmentCommunicator() {
        return this;
    }


    public MentionType getMentionType() {
        return mMentionType;
    }

    public void setMentionType(MentionType mentionType) {
        mMentionType = mentionType;
    }

    public void setDataChangeListener(OnDataChange dataChangeListener) {
        mDataChangeListener = dataChangeListener;
    }



    /**
     * Applies the save/unsave response to this fragment and its data-change listener.
     */
    private class MentionSaveUnsaveListener extends BaseNetworkListener<MentionType> {

        public MentionSaveUnsaveListener(ServiceAction progressBarAction) {
            super(progressBarAction);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // The status toast needs an HTTP response; errors without one, such as timeouts, get
            // no toast here.
            if (error.networkResponse != null) {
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
        public void onResponse(MentionType response) {
            super.onResponse(response);
            // The server's saved flag decides the badge, not the state sent in the request.
            mImageViewSaved.setVisibility(response.isSaved() ? View.VISIBLE : View.INVISIBLE);
            // The listener may be unset, in which case only the badge and local mention change.
            if (mDataChangeListener != null) {
                mDataChangeListener.notifyDataChange();
                mDataChangeListener.notifySavedItem(response.isSaved());
            }
            // Stored as "yes"/"no" so the next onSaveUnSaveClick sends the opposite request.
            mMentionType.setSaved(response.isSaved() ? "yes" : "no");
        }

    }

}
