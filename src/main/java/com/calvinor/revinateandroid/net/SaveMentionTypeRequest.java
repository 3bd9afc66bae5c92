/*
 * PUT request that sends a saved toggle for a MentionType and copies the server's saved value back
 * onto the caller's object. It then hands that object to a DeliverMentionType callback before
 * Volley passes the response to the normal listener.
 */
package com.calvinor.revinateandroid.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.calvinor.revinateandroid.bo.MentionType;
import com.calvinor.revinateandroid.util.LogIt;

import org.json.JSONObject;

public class SaveMentionTypeRequest extends JsonObjectRequest<MentionType>{
    private MentionType mMentionType;
    private DeliverMentionType mDeliverListener;
    public interface DeliverMentionType{
        void deliverMentionType(MentionType mentionType);
    }
    public SaveMentionTypeRequest(MentionType mentionType, JSONObject jsonObject, BaseNetworkListener<MentionType> baseNetworkListener, DeliverMentionType deliverMentionType) {
        // The target URL is the mention type's own URI, so mentionType must not be null.
        super(Method.PUT, mentionType.getUri(), jsonObject, MentionType.class, baseNetworkListener, baseNetworkListener);
        mMentionType = mentionType;
        mDeliverListener = deliverMentionType;
        this.setTag(CalvinorApi.SAVE_TAG);
    }

    @Override
    protected Response<MentionType> parseNetworkResponse(NetworkResponse response) {
        // Runs on Volley's network thread, so deliverMentionType is called off the main thread. If
        // parsing failed, the saved flag stays as it was, but the object is still delivered.
        Response<MentionType> mentionTypeResponse = super.parseNetworkResponse(response);
        if( mentionTypeResponse != null && mentionTypeResponse.result != null){
            mMentionType.setSaved(mentionTypeResponse.result.isSaved());
        }
        if(mDeliverListener !=null){
            mDeliverListener.deliverMentionType(mMentionType);
        }else{
            LogIt.w(SaveMentionTypeRequest.class, "listener is null, review not delivered");
        }
        return mentionTypeResponse;
    }
}
