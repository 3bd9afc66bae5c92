/*
 * The same BaseNetworkListener serves as both success and error listener. Tagging and appending
 * happen on the network thread inside parseNetworkResponse. At delivery, the callback gets the
 * next-page URL before the list reaches the listener.
 */
package com.calvinor.revinateandroid.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.calvinor.revinateandroid.bo.MentionType;
import com.calvinor.revinateandroid.util.MentionTypeManager;

import java.util.List;

/**
 * GET of the first mentions of one type: each item gets the type, a non-empty page ends with the
 * type's "view all" entry, and the next-page URL goes to OnMentionTypeResponse.
 */
public class MentionTypeRequest extends JsonListRequest<MentionType> {
    private final MentionTypeManager.EnumMentionType mMentionType;
    private final OnMentionTypeResponse mOnMentionTypeResponse;

    public interface OnMentionTypeResponse {
        void setNextEndPoint(MentionTypeManager.EnumMentionType mentionType, String endPoint);
    }

    public MentionTypeRequest(String url, MentionTypeManager.EnumMentionType mentionType,
                              BaseNetworkListener<List<MentionType>> host, OnMentionTypeResponse onMentionTypeResponse) {
        // host is passed twice: once as listener and once as error listener.
        super(Method.GET, url, MentionType.class, host, host);
        mMentionType = mentionType;
        mOnMentionTypeResponse = onMentionTypeResponse;
    }

    @Override
    protected Response<List<MentionType>> parseNetworkResponse(NetworkResponse response) {
        Response<List<MentionType>> result = super.parseNetworkResponse(response);
        // A failed, null or empty page gets no trailing entry, so the view-all row only follows
        // real mentions.
        if (result.isSuccess() && result.result != null && !result.result.isEmpty()) {
            for (MentionType mention : result.result) {
                mention.setEnumMentionType(mMentionType);
            }
            // add works because Jackson builds a List as an ArrayList by default; the entry's type
            // comes from its constructor.
            result.result.add(new MentionType(mMentionType));
        }
        return result;
    }

    @Override
    protected void deliverResponse(List<MentionType> response) {
        // getResponseHeader gives null when the header is absent, and the callback receives that
        // null as it is.
        mOnMentionTypeResponse.setNextEndPoint(mMentionType, getResponseHeader(CalvinorApi.PLATFORM_PAGE_NEXT));
        super.deliverResponse(response);
    }
}
