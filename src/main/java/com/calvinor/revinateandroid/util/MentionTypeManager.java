/*
 * Defines the mention categories and source domains, and issues the network requests that fill the
 * mention lists. Loading calls showAction on the list listener, then sends a HEAD request whose
 * result goes to the count listener. It then sends either one small request per EnumMentionType or
 * a single list request. Helpers split a mixed result list back into per-type groups and order
 * entries by enum declaration order. The position of each EnumMentionType constant therefore
 * drives both sort order and getMentionTypeFrom lookups.
 */
package com.calvinor.revinateandroid.util;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.MentionType;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.net.MentionTypeRequest;
import com.calvinor.revinateandroid.net.CalvinorApi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MentionTypeManager {
    private static final String TAG = "MentionTypeManager";
    /**
     * Number of items requested for each mention type in loadMentionTypeList.
     */
    private static final int NUM_ITEMS_MENTION_TYPE = 2;

    private static final String YOUTUBE_SOURCE = "youtube.com";
    private static final String FACEBOOK_SOURCE = "facebook.com";
    private static final String GOOGLEPLUS_SOURCE = "plus.google.com";


    public enum EnumSourceDomain{
        YOUTUBE,
        FACEBOOK,
        GOOGLEPLUS,
        OTHER;

        public static EnumSourceDomain parseFromString(String type) {
            if (type.equals(YOUTUBE_SOURCE)) {
                return EnumSourceDomain.YOUTUBE;
            } else if (type.equals(FACEBOOK_SOURCE)) {
                return EnumSourceDomain.FACEBOOK;
            } else if (type.equals(GOOGLEPLUS_SOURCE)) {
                return EnumSourceDomain.GOOGLEPLUS;
            } else {
                return OTHER;
            }

        }
    }
    /**
     * Declaration order matters. Ordinals feed getMentionTypeFrom and getMentionTypeComparator, so
     * reordering or inserting constants changes both lookups and sort order.
     */
    public enum EnumMentionType{

        /**
         * Each constant holds the type string passed into per-type endpoints, plus string resource
         * ids for a short label and a section title.
         */
        TWITTER("twitter", R.string.label_twitter, R.string.twitter_mentions),
        SOCIAL_NETWORK("social_network", R.string.label_social, R.string.social_mentions),
        PHOTO("photo", R.string.label_photo, R.string.photo_mentions),
        FORRUM("forum", R.string.label_forum, R.string.forum_mentions),
        COMMENT("comment", R.string.label_comment, R.string.comment_mentions),
        BLOG("blog", R.string.label_blog, R.string.blog_mentions),
        NEWS("news", R.string.label_news, R.string.news_mentions),
        VIDEO("video", R.string.label_video, R.string.video_mentions);

        private String mType;
        private int mDisplayName;
        private int mDisplayTitle;

        EnumMentionType(String type, int displayName, int displayTitle){
            this.mType = type;
            this.mDisplayName = displayName;
            this.mDisplayTitle = displayTitle;
        }

        public String getType(){
            return mType;
        }

        public int getDisplayName(){
            return mDisplayName;
        }

        public int getDisplayTitle(){
            return mDisplayTitle;
        }

        /**
         * Maps a position to a type by ordinal. For example, 0 gives TWITTER and 7 gives VIDEO,
         * and any position outside 0..7 returns null instead of throwing.
         */
        public static EnumMentionType getMentionTypeFrom(int position){
            EnumMentionType[] types = EnumMentionType.values();
            if(position >= 0 && position < types.length){
                return types[position];
            } else {
                return null;
            }
        }
    }


    /**
     * Shows the progress action, sends a HEAD request reported to mentionCountListener, then one
     * request per mention type (eight in all), each limited to NUM_ITEMS_MENTION_TYPE items.
     */
    public static void loadMentionTypeList(String targetEndPoint, BaseNetworkListener<List<MentionType>> mentionListener, MentionTypeRequest.OnMentionTypeResponse listener,
                                          String filterType, BaseNetworkListener<String> mentionCountListener){
        // Called before any request is sent.
        mentionListener.showAction();

        // The HEAD response headers carry the total mention count
        String endPoint = EndPointBuilder.getEndPointWithFilter(targetEndPoint, filterType);
        CalvinorApi.callHeadRequest(
                endPoint,
                mentionCountListener);

        // Requests are issued back to back in declaration order. Nothing here waits for their
        // responses or orders them.
        for(EnumMentionType type : EnumMentionType.values()){
            CalvinorApi.loadMentionType(EndPointBuilder.
                            getMentionTypeMultipleType(targetEndPoint, type.getType(), NUM_ITEMS_MENTION_TYPE, filterType),
                    type, mentionListener, listener);
        }
    }

    public static void loadMentionTypeList(String targetEndPoint, BaseNetworkListener<List<MentionType>> mentionListener, MentionTypeRequest.OnMentionTypeResponse listener,
                                          BaseNetworkListener<String> mentionCountListener){

        // Delegates with an empty filterType string.
        loadMentionTypeList(targetEndPoint, mentionListener, listener, "", mentionCountListener);
    }

    /**
     * Load mention types for targetEndPoint without sending individual mention type requests
     */
    public static void loadSingleMentionType(String targetEndPoint, String filterType,
                                             BaseNetworkListener<List<MentionType>> mentionListener,
                                             BaseNetworkListener<String> mentionCountListener){
        mentionListener.showAction();

        // The HEAD response headers carry the total mention count
        String endPoint = EndPointBuilder.addEndPointParams(targetEndPoint, filterType);
        // Both this count request and the list request below use the same filtered endpoint.
        CalvinorApi.callHeadRequest(
                endPoint,
                mentionCountListener);

        String endPointWithFilter = EndPointBuilder.addEndPointParams(targetEndPoint, filterType);
        // Unlike loadMentionTypeList, the whole list comes from one request whose items are parsed
        // as MentionType.
        CalvinorApi.getJsonListRequest(
                endPointWithFilter,
                MentionType.class,
                mentionListener);
    }

    /**
     * Keeps the entries that share the given mention's type and have a creation date. For example,
     * from [TWITTER dated, TWITTER undated, BLOG dated] and a TWITTER mention, only the first
     * entry is returned. mention is read before the list check, so it must be non-null. A null
     * list yields null with a warning rather than an empty list.
     */
    public static List<MentionType> getSubListByMentionType(List<MentionType> mentionList, MentionType mention){
        EnumMentionType type = mention.getEnumMentionType();
        if(mentionList != null){
            List<MentionType> result = new ArrayList<>();
            for(MentionType mentionType : mentionList){
                if(mentionType.getEnumMentionType() == type){
                    if(mentionType.getCreatedAt() != null) {
                        result.add(mentionType);
                    }
                }
            }
            return result;
        } else {
            LogIt.w(TAG, "#getSubListByMentionType param List<MentionType> list is null");
            return null;
        }
    }

    public static Comparator<MentionType> getMentionTypeComparator(){
        return new Comparator<MentionType>() {
            @Override
            public int compare(MentionType mentionType1, MentionType mentionType2) {
                int v1 = mentionType1.getEnumMentionType().ordinal();
                int v2 = mentionType2.getEnumMentionType().ordinal();
                // Ascending by ordinal, so TWITTER sorts first and VIDEO last.
                return v1 < v2 ? -1 : v1 == v2 ? 0 : 1;
            }
        };
    }
}
