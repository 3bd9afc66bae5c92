/*
 * Shows a swipeable pager of social media mentions with a toolbar of action buttons whose layout
 * depends on the mention kind passed in the launching intent. onCreate reads the mention list from
 * the application's extra map, the kind from EXTRA_UID and the start position, builds the pager
 * adapter, selects the page, then lets configureOptions pick one of three button layouts. Button
 * taps are forwarded to the current page's fragment through mFragmentListener, which
 * onViewPageSelected re-targets on every page change. For Twitter mentions the response button
 * first opens SelectTwitterDialog, whose choice is kept in mTwitterOption until
 * onSocialMediaAccountSelected starts SocialMediaPostActivity with extras describing the current
 * mention.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.MentionType;
import com.calvinor.revinateandroid.bo.SocialMediaAccount;
import com.calvinor.revinateandroid.ui.adapter.SocialMediaDetailPagerAdapter;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.MentionTypeManager;
import com.calvinor.revinateandroid.util.SocialMediaAccountUtil;

import java.util.List;

public class SocialMediaDetailActivity extends BaseViewPagerActivity<MentionType> implements
        BaseDetailFragment.ReviewActivityNotifier, View.OnClickListener,
        BaseViewPagerActivity.OnSocialMediaAccountSelected, BaseViewPagerActivity.TwitterDialogListener {

    /**
     * Sentinel for a missing "position" extra; pager positions start at 0, so -1 cannot clash with
     * a real page.
     */
    private static final int DEFAULT_POSITION = -1;
    private RelativeLayout mImageButtonSubOptionWrapper;
    /**
     * Mentions backing the pager, shared with the adapter; indexed by page position in
     * onViewPageSelected and onSocialMediaAccountSelected.
     */
    private List<MentionType> mMentionTypeList;
    /**
     * Read once in onCreate before configureOptions; only decides whether Twitter-related buttons
     * are enabled.
     */
    private boolean mEnableTwitter;
    /**
     * Read once in onCreate before configureOptions; only decides whether the Facebook post button
     * is enabled in the generic layout.
     */
    private boolean mEnableFacebook;
    /**
     * Page currently shown, kept in sync by onViewPageSelected; picks the mention that a new post
     * refers to.
     */
    private int mCurrentPosition;
    /**
     * One kind for the whole screen, decoded from the EXTRA_UID int; chooses the button layout and
     * whether response opens the Twitter dialog.
     */
    private MentionTypeManager.EnumMentionType mMentionType;
    private static final String TWITTER_DIALOG_TAG = "twitter_dialog_tag";
    /**
     * Last Twitter action: reset to NONE by the Twitter button, set from the dialog row by
     * onTwitterDialogClick, then sent as the "twitter_type" extra.
     */
    private TwitterOption mTwitterOption;

    /**
     * Lists the social_twitter_options array and reports the tapped row index to the host;
     * parseFromInt maps rows 0 to 2, so the array order must match that mapping.
     */
    public static class SelectTwitterDialog extends DialogFragment {

        private TwitterDialogListener mListener;

        public static SelectTwitterDialog newInstance() {
            return new SelectTwitterDialog();
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.social_twitter_options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // mListener stays null when the host does not implement TwitterDialogListener,
                    // so the tap is then ignored.
                    if (mListener != null) {
                        mListener.onTwitterDialogClick(which);
                    }
                }
            });
            return builder.create();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // A host that cannot be cast only produces a log entry; the dialog still opens but
            // taps do nothing.
            try {
                mListener = (TwitterDialogListener) activity;
            } catch (ClassCastException e) {
                LogIt.e(SelectMediaAccountDialog.class,
                        activity.toString() + " must implement TwitterDialogListener");

            }
        }


    }


    /**
     * Action sent to SocialMediaPostActivity for Twitter posts; NONE means no specific action, as
     * when posting through the Twitter button.
     */
    public enum TwitterOption {
        REPLAY, RETWEET, DIRECT_MESSAGE, NONE;

        /**
         * Dialog row index to option: 0 gives REPLAY, 1 RETWEET, 2 DIRECT_MESSAGE; any other
         * value, such as -1 or 3, gives NONE.
         */
        public static TwitterOption parseFromInt(int twitterOptionType) {
            TwitterOption option;
            switch (twitterOptionType) {
                case 0:
                    option = REPLAY;
                    break;
                case 1:
                    option = RETWEET;
                    break;
                case 2:
                    option = DIRECT_MESSAGE;
                    break;
                default:
                    option = NONE;
            }
            return option;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageButtonSubOptionWrapper = (RelativeLayout) findViewById(R.id.image_sub_options_wrapper);
        mImageButtonTapResponse.setOnClickListener(this);
        mImageButtonTapEmail.setOnClickListener(this);
        mImageButtonTapTicket.setOnClickListener(this);
        mImageButtonCustom.setOnClickListener(this);
        mImageButtonTapSubOptions.setOnClickListener(this);
        mImageButtonTapSave.setOnClickListener(this);
        mImageButtonTapTwitter.setOnClickListener(this);
        mImageButtonTapFacebook.setOnClickListener(this);
        // The list arrives through the application's extra map under "list", not the intent; the
        // cast assumes the launcher stored a List<MentionType> there.
        mMentionTypeList = (List<MentionType>) CalvinorApplication.getInstance()
                .getActivityExtraMap("list");
        Bundle bundle = getIntent().getExtras();
        // The mention kind travels as an int in EXTRA_UID and is turned into the enum used by
        // configureOptions and onClick.
        int type = bundle.getInt(Intent.EXTRA_UID);
        mMentionType = MentionTypeManager.EnumMentionType.getMentionTypeFrom(type);
        mPagerAdapter = new SocialMediaDetailPagerAdapter(mFragmentManager, mMentionTypeList, this, mMentionType);
        Intent intent = getIntent();
        if (intent.hasExtra(Intent.EXTRA_TITLE)) {
            TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);
            titleTextView.setText(intent.getStringExtra(Intent.EXTRA_TITLE));
        }
        // A missing extra yields DEFAULT_POSITION, which the branch below turns into page 0.
        mCurrentPosition = intent.getIntExtra("position", DEFAULT_POSITION);
        if (mCurrentPosition == DEFAULT_POSITION) {
            LogIt.w(SocialMediaDetailActivity.class, "Not position given");
            // Shows the first mention, as the pager does.
            mCurrentPosition = 0;
        } else {
            mCurrentPosition = getIntent().getIntExtra("position", DEFAULT_POSITION);
        }
        // These flags must be set before configureOptions runs at the end of onCreate, since it
        // reads them.
        mEnableFacebook = SocialMediaAccountUtil.isAbleSocialMediaAccounts(SocialMediaAccount.AccountType.FACEBOOK);
        mEnableTwitter = SocialMediaAccountUtil.isAbleSocialMediaAccounts(SocialMediaAccount.AccountType.TWITTER);
        ViewPager viewPager = mViewPager.getRefreshableView();
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(mCurrentPosition);
        // Called directly so the ticket and save buttons and mFragmentListener match the starting
        // page without relying on a page-change callback.
        onViewPageSelected(mCurrentPosition);
        configureOptions(mMentionType);

    }

    @Override
    protected Class<MentionType> getParserClass() {
        return MentionType.class;
    }


    @Override
    protected int getDataListSize() {
        // Page count equals the number of mentions handed over in onCreate.
        return mMentionTypeList.size();
    }


    @Override
    protected void onViewPageSelected(int currentPosition) {
        mCurrentPosition = currentPosition;
        MentionType mentionType = mMentionTypeList.get(currentPosition);
        mFragmentListener = mPagerAdapter.getFragmentCommunicator(currentPosition);
        mImageButtonTapTicket.setEnabled(mentionType != null && !mentionType.isTicketed());
        mTapTicket.setEnabled(mentionType != null && !mentionType.isTicketed());
        if (mentionType.isSaved()) {
            mImageButtonTapSave.setImageResource(R.drawable.action_tap_unsave);
        } else {
            mImageButtonTapSave.setImageResource(R.drawable.action_tap_save);
        }

    }

    @Override
    public void onTicketSubmitted(boolean isPressed) {
        mImageButtonTapTicket.setEnabled(isPressed);
        mTapTicket.setEnabled(isPressed);
    }

    @Override
    public void onReviewResponded() {

    }


    /**
     * The current page's fragment sends the save/unsave request; the resulting icon change comes
     * back through notifySavedItem.
     */
    private void onSaveUnsaveMentionType() {
        if (mFragmentListener != null) {
            mFragmentListener.onSaveUnSaveClick();
        } else {
            LogIt.e(ReviewDetailActivity.class, "Fragment Listener is null, mention type can not be saved");
        }
    }


    @Override
    public void onClick(View v) {
        // Fetches the communicator lazily when none has been set yet, using the base class's view
        // pager position.
        if (mFragmentListener == null) {
            mFragmentListener = mPagerAdapter.getFragmentCommunicator(mCurrentPositionViewPager);
        }

        switch (v.getId()) {
            case R.id.image_button_tap_mail:
                onTapEmailClick();
                break;
            case R.id.image_button_tap_save:
                onSaveUnsaveMentionType();
                break;
            case R.id.image_button_tap_response:
                // Twitter mentions first let the user pick reply, retweet or direct message; every
                // other kind responds directly.
                if (mMentionType == MentionTypeManager.EnumMentionType.TWITTER) {
                    showTwitterDialog();
                } else {
                    onTapResponseClick();
                }

                break;
            case R.id.image_button_tap_add_ticked:
                onTapAddTicketClick();
                break;
            case R.id.image_button_tap_twitter:
                // The Twitter button posts without a specific action, so any earlier dialog choice
                // is cleared before the account step.
                mTwitterOption = TwitterOption.NONE;
                showSocialAccountFragment(SocialMediaAccount.AccountType.TWITTER);
                break;
            case R.id.image_button_tap_facebook:
                showSocialAccountFragment(SocialMediaAccount.AccountType.FACEBOOK);
                break;
            default:
                break;
        }
    }


    /**
     * SOCIAL_NETWORK gets the Facebook layout, TWITTER the Twitter layout, every other kind the
     * generic layout with post-to-Facebook and post-to-Twitter buttons.
     */
    private void configureOptions(MentionTypeManager.EnumMentionType mentionType) {
        switch (mentionType) {
            case SOCIAL_NETWORK:
                showOptionsForFacebook();
                break;
            case TWITTER:
                showOptionsForTwitter();
                break;
            default:
                showOptionsGeneric();
        }
    }


    /**
     * Response is enabled only when a Twitter account is usable; the sub-options wrapper is shown
     * but its image is disabled.
     */
    private void showOptionsForTwitter() {
        mImageButtonTapResponse.setVisibility(View.VISIBLE);
        mImageButtonTapEmail.setVisibility(View.VISIBLE);
        mImageButtonTapTicket.setVisibility(View.VISIBLE);
        mImageButtonTapSave.setVisibility(View.VISIBLE);
        mImageButtonSubOptionWrapper.setVisibility(View.VISIBLE);
        mImageButtonTapResponse.setEnabled(mEnableTwitter);
        mImageViewSubOptions.setEnabled(false);
        /**
         * Hide not used buttons.
         */
        mImageButtonTapFacebook.setVisibility(View.GONE);
        mImageButtonCustom.setVisibility(View.GONE);
        mImageButtonTapTwitter.setVisibility(View.GONE);
    }

    /**
     * Configure the options of share mentiontypes.
     */
    private void showOptionsForFacebook() {
        mImageButtonTapEmail.setVisibility(View.VISIBLE);
        mImageButtonTapTicket.setVisibility(View.VISIBLE);
        mImageButtonTapSave.setVisibility(View.VISIBLE);
        mImageButtonCustom.setVisibility(View.VISIBLE);
        mImageButtonSubOptionWrapper.setVisibility(View.VISIBLE);
        mImageButtonCustom.setEnabled(false);
        mImageButtonTapSubOptions.setEnabled(false);
        mTapShare.setEnabled(false);
        mImageViewSubOptions.setEnabled(false);
        /**
         * Hide not used buttons.
         */
        mImageButtonTapFacebook.setVisibility(View.GONE);
        mImageButtonTapTwitter.setVisibility(View.GONE);
        mImageButtonTapResponse.setVisibility(View.GONE);
    }


    /**
     * Post buttons are enabled per account availability; response, custom and the sub-options
     * wrapper are hidden.
     */
    private void showOptionsGeneric() {
        mImageButtonTapEmail.setVisibility(View.VISIBLE);
        mImageButtonTapTicket.setVisibility(View.VISIBLE);
        mImageButtonTapSave.setVisibility(View.VISIBLE);
        mImageButtonTapFacebook.setVisibility(View.VISIBLE);
        mImageButtonTapTwitter.setVisibility(View.VISIBLE);
        mImageButtonTapFacebook.setEnabled(mEnableFacebook);
        mImageButtonTapTwitter.setEnabled(mEnableTwitter);
        mImageButtonTapResponse.setVisibility(View.GONE);
        mImageButtonCustom.setVisibility(View.GONE);
        mImageButtonSubOptionWrapper.setVisibility(View.GONE);

    }


    @Override
    public void notifySavedItem(boolean isSaved) {
        if (isSaved) {
            mImageButtonTapSave.setImageResource(R.drawable.action_tap_unsave);
        } else {
            mImageButtonTapSave.setImageResource(R.drawable.action_tap_save);

        }
    }

    @Override
    public void onSocialMediaAccountSelected(SocialMediaAccount account) {
        // Always posts about the mention on the current page, whichever button led to the account
        // choice.
        MentionType mentionType = mMentionTypeList.get(mCurrentPosition);
        Intent intent = new Intent(this, SocialMediaPostActivity.class);
        intent.putExtra("is_mention", true);
        intent.putExtra("account_type", account.getAccountType());
        intent.putExtra("endpoint", account.getUri());
        intent.putExtra("mention_link", mentionType.getLink());
        intent.putExtra("mention_author", mentionType.getAuthorName());
        intent.putExtra("mention_type", mentionType.getEnumMentionType());
        // Twitter posts also carry the chosen action, the author's user name and the mention text;
        // other accounts get only the common extras.
        if (account.getAccountType() == SocialMediaAccount.AccountType.TWITTER) {
            intent.putExtra("twitter_type", mTwitterOption);
            intent.putExtra("twitter_user", mentionType.getUserName());
            intent.putExtra("twitter_content", mentionType.getContent());
        }
        startActivity(intent);
    }


    private void showTwitterDialog() {
        // An existing dialog with the same tag is hidden first; commitAllowingStateLoss keeps this
        // from throwing if the activity state was already saved.
        Fragment fragment = mFragmentManager.findFragmentByTag(TWITTER_DIALOG_TAG);
        if (fragment != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }
        SelectTwitterDialog newFragment = SelectTwitterDialog.newInstance();
        newFragment.show(mFragmentManager, TWITTER_DIALOG_TAG);
    }

    @Override
    public void onTwitterDialogClick(int which) {
        // For example, tapping row 1 stores RETWEET, which later goes out as the "twitter_type"
        // extra.
        mTwitterOption = TwitterOption.parseFromInt(which);
        showSocialAccountFragment(SocialMediaAccount.AccountType.TWITTER);
    }


}
