/*
 * Holds one social-network mention as parsed by Jackson from JSON, plus a few derived values that
 * never come from JSON. Every JSON key maps onto a field through @JsonProperty, while
 * setSourceDomain also keeps mEnumSourceDomain in step with the raw domain string.
 * getYoutubeVideoId uses that enum and the link to pull out a video id. The static
 * openEmailSmsSelector shows an options dialog that shares a given mention by SMS or by e-mail,
 * and getBodyEmail builds the HTML e-mail text it sends.
 */
package com.calvinor.revinateandroid.bo;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.net.UnixTimeDeserializer;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.MentionTypeManager.EnumMentionType;
import com.calvinor.revinateandroid.util.MentionTypeManager.EnumSourceDomain;
import com.calvinor.revinateandroid.util.StringUtil;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Model for a mention type. A mention type is what is related to a social networking mention.
 */
public class MentionType {

    @JsonProperty("uri")
    private String mUri;

    @JsonProperty("searchGroup")
    private String mSearchGroup;

    @JsonProperty("mentionType")
    private String mMentionType;

    @JsonProperty("type")
    private String mType;

    /**
     * Read through UnixTimeDeserializer rather than Jackson's default Date handling, and later
     * formatted by StringUtil.getDateReviewDetail for the e-mail body.
     */
    @JsonProperty("createdAt")
    @JsonDeserialize(using = UnixTimeDeserializer.class)
    private Date mCreatedAt;

    @JsonProperty("title")
    private String mTitle;

    /**
     * Raw domain string; setSourceDomain also derives mEnumSourceDomain from it, so assigning this
     * field any other way leaves the enum stale.
     */
    @JsonProperty("sourceDomain")
    private String mSourceDomain;

    @JsonProperty("link")
    private String mLink;

    @JsonProperty("authorName")
    private String mAuthorName;

    @JsonProperty("authorUrl")
    private String mAuthorUrl;

    @JsonProperty("content")
    private String mContent;

    @JsonProperty("avatar")
    private String mAvatar;

    @JsonProperty("preview")
    private String mPreview;

    @JsonProperty("tickets")
    private String mTickets;

    @JsonProperty("ticketed")
    private boolean mTicketed;

    @JsonProperty("userName")
    private String mUserName;

    @JsonProperty("saved")
    private boolean mSaved;

    @JsonProperty("kscore")
    private int mKscore;

    @JsonProperty("retweet")
    private boolean mRetweet;

    /**
     * True only for instances built through the EnumMentionType constructor; no setter or other
     * constructor changes it.
     */
    @JsonIgnore
    private boolean mIsViewAll = false;

    /**
     * Lookbehind pattern: it matches the characters after "watch?v=", "/videos/" or "embed/" up to
     * the first '#', '&' or '?', so "watch?v=abc123&t=10" yields "abc123".
     */
    private static final String YOUTUBE_PATTERN = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";

    /**
     * Assigned only in setSourceDomain, so it stays null until that setter runs; getYoutubeVideoId
     * relies on it.
     */
    @JsonIgnore
    private EnumSourceDomain mEnumSourceDomain;

    /**
     * Never read from JSON and not tied to the mMentionType string; it is set only by the
     * one-argument constructor or setEnumMentionType.
     */
    @JsonIgnore
    private EnumMentionType mEnumMentionType;

    public MentionType() {
    }

    /**
     * Builds a view-all entry carrying only a mention type; every other field keeps its default,
     * and isViewAll returns true.
     */
    @JsonIgnore
    public MentionType(EnumMentionType enumMentionType) {
        this.mEnumMentionType = enumMentionType;
        this.mIsViewAll = true;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public String getSearchGroup() {
        return mSearchGroup;
    }

    public void setSearchGroup(String searchGroup) {
        this.mSearchGroup = searchGroup;
    }

    public String getMentionType() {
        return mMentionType;
    }

    public void setMentionType(String mentionType) {
        this.mMentionType = mentionType;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.mCreatedAt = createdAt;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(final String content) {
        this.mContent = content;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public void setAuthorName(String authorName) {
        this.mAuthorName = authorName;
    }

    public String getAuthorUrl() {
        return mAuthorUrl;
    }

    public void setAuthorUrl(String authorUrl) {
        this.mAuthorUrl = authorUrl;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        this.mAvatar = avatar;
    }

    public String getSourceDomain() {
        return mSourceDomain;
    }

    public void setSourceDomain(String sourceDomain) {
        this.mSourceDomain = sourceDomain;
        // Raw string and parsed enum are updated together, so both always describe the same domain
        // after this call.
        this.mEnumSourceDomain = EnumSourceDomain.parseFromString(sourceDomain);
    }

    public String getPreview() {
        return mPreview;
    }

    public void setPreview(final String preview) {
        this.mPreview = preview;
    }

    public String getTickets() {
        return mTickets;
    }

    public void setTickets(final String tickets) {
        this.mTickets = tickets;
    }

    public boolean isTicketed() {
        return mTicketed;
    }

    /**
     * Takes a String and turns it into the boolean flag through StringUtil.toBoolean.
     */
    public void setTicketed(final String ticketed) {
        this.mTicketed = StringUtil.toBoolean(ticketed);
    }

    public boolean isSaved() {
        return mSaved;
    }

    /**
     * String overload bound to the "saved" key for parsing; the boolean overload below serves code
     * that already has a boolean.
     */
    @JsonProperty("saved")
    public void setSaved(final String saved) {
        this.mSaved = StringUtil.toBoolean(saved);
    }

    public void setSaved(final boolean saved) {
        this.mSaved = saved;
    }

    public EnumMentionType getEnumMentionType() {
        return mEnumMentionType;
    }

    public void setEnumMentionType(EnumMentionType enumMentionType) {
        this.mEnumMentionType = enumMentionType;
    }

    public int getKscore() {
        return mKscore;
    }

    public void setKscore(final int kscore) {
        this.mKscore = kscore;
    }

    public boolean isViewAll() {
        return mIsViewAll;
    }

    /**
     * Shows a chooser dialog and, on a tap, shares the mention by SMS or by e-mail through
     * DeviceUtil. The context must be a FragmentActivity because of the cast below.
     */
    public static void openEmailSmsSelector(final Context context, final MentionType mentionType) {
        // Read once when the dialog is built; the click listener uses this captured group even if
        // the active item changes before the tap.
        final BaseHotelGroup hotelGroup = CalvinorApplication.getInstance().getCurrentActiveItem();
        // The option labels come from R.array.reviews_send_options, whose order must match the
        // indexes handled in the switch. Any index other than 0 or 1 does nothing.
        DialogUtil.createOptionsAlertDialog((FragmentActivity) context,
                context.getString(R.string.dialog_select_option),
                context.getResources().getStringArray(R.array.reviews_send_options),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Option 0 shares by SMS, option 1 by e-mail
                        switch (which) {
                            case 0:
                                // The SMS text names the hotel group by its header title, falling
                                // back to the display name when the title is empty, followed by
                                // the mention link.
                                final String smsBody = context.getString(
                                        R.string.mention_sms_content,
                                        (TextUtils.isEmpty(hotelGroup.getHeaderTitle())) ?
                                                hotelGroup.getDisplayName()
                                                : hotelGroup.getHeaderTitle(),
                                        mentionType.getLink()
                                );
                                DeviceUtil.sendSMS(
                                        context,
                                        smsBody
                                );
                                break;

                            case 1:
                                // The subject uses the same header-title-or-display-name fallback
                                // as the SMS text.
                                final String subject = context.getString(
                                        R.string.mention_email_subject,
                                        (TextUtils.isEmpty(hotelGroup.getHeaderTitle())) ?
                                                hotelGroup.getDisplayName()
                                                : hotelGroup.getHeaderTitle()
                                );
                                final String emailBody = context.getString(
                                        R.string.mention_send_as_email_body,
                                        CalvinorApplication.getPreferences().getCurrentUser().getFullName(),
                                        mentionType.getAuthorName(),
                                        StringUtil.getDateReviewDetail(mentionType.getCreatedAt()),
                                        mentionType.getContent(),
                                        mentionType.getLink(),
                                        mentionType.getAuthorUrl(),
                                        mentionType.getAuthorName()
                                );
                                // The HTML from getBodyEmail is wrapped by
                                // StringUtil.getHtmlWithSingleBody and turned into styled text by
                                // Html.fromHtml before being handed to the mail sender.
                                DeviceUtil.sendEmail(
                                        context,
                                        subject,
                                        Html.fromHtml(StringUtil.getHtmlWithSingleBody(getBodyEmail(context, mentionType)))
                                );
                                break;
                        }
                    }
                });

    }

    /**
     * Return the body of the mention.
     * @return the body of mention in HTML format.
     */
    private static String getBodyEmail(final Context context, final MentionType mentionType) {
        // Builds the body in four parts: the formatted mention text (current user, author, date,
        // content, links), a blank line, the sender line, then the app line filled with this
        // package name.
        final StringBuilder body = new StringBuilder();
        body.append(context.getString(
                R.string.mention_send_as_email_body,
                CalvinorApplication.getPreferences().getCurrentUser().getFullName(),
                mentionType.getAuthorName(),
                StringUtil.getDateReviewDetail(mentionType.getCreatedAt()),
                mentionType.getContent(),
                mentionType.getLink(),
                mentionType.getAuthorUrl(),
                mentionType.getAuthorName()
        ));
        body.append("<br><br>");
        body.append(context.getString(R.string.review_main_sender));
        body.append("<br>");
        body.append(context.getString(R.string.calvinor_get_it, CalvinorApplication.getInstance().getPackageName()));
        return body.toString();
    }

    public EnumSourceDomain getEnumSourceDomain() {
        return mEnumSourceDomain;
    }

    /**
     * Returns the video id only when the source domain parsed to YOUTUBE and the link matches
     * YOUTUBE_PATTERN. In every other case it logs the reason and returns an empty string, never
     * null.
     */
    public String getYoutubeVideoId() {
        if (mEnumSourceDomain != null && mEnumSourceDomain == EnumSourceDomain.YOUTUBE) {
            Pattern compiledPattern = Pattern.compile(YOUTUBE_PATTERN);
            Matcher matcher = compiledPattern.matcher(mLink);

            // Only the first match counts; for a link holding "embed/xyz?rel=0" the result is
            // "xyz".
            if (matcher.find()) {
                return matcher.group();
            } else {
                LogIt.d(MentionType.class, "Youtube video ID was not found");
            }
        } else {
            LogIt.d(MentionType.class, "MentionType doesn't have a youtube video link");
        }

        return "";
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public boolean isRetweet() {
        return mRetweet;
    }

    public void setRetweet(boolean retweet) {
        this.mRetweet = retweet;
    }
}
