/*
 * PUT request that toggles a CompetitorReview's saved state at the review's URI. After parsing, it
 * writes the returned saved flag into the caller's review and passes that review to a
 * DeliverCompetitorReview callback.
 */
package com.calvinor.revinateandroid.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.util.LogIt;

import org.json.JSONObject;

public class SaveReviewRequest extends JsonObjectRequest<CompetitorReview> {
    private CompetitorReview mReview;

    public interface DeliverCompetitorReview{
        void deliverCompetitorReview(CompetitorReview review);
    }
    private DeliverCompetitorReview mDeliverListener;

    public SaveReviewRequest(CompetitorReview review, JSONObject jsonObject,
                             BaseNetworkListener<CompetitorReview> baseNetworkListener, DeliverCompetitorReview deliverCompetitorReview) {

        // review must not be null, since its URI is read here; CalvinorApi checks for null before
        // building this request.
        super(Method.PUT, review.getUri(), jsonObject, CompetitorReview.class, baseNetworkListener, baseNetworkListener);
        mReview = review;
        mDeliverListener = deliverCompetitorReview;
        this.setTag(CalvinorApi.SAVE_TAG);
    }

    @Override
    protected Response<CompetitorReview> parseNetworkResponse(NetworkResponse response) {
        // Called on Volley's network thread, before the listener is notified. A failed parse
        // leaves the review's saved flag as it was, yet the review is still delivered.
        Response<CompetitorReview> competitorReviewResponse = super.parseNetworkResponse(response);
        if(competitorReviewResponse != null && competitorReviewResponse.result != null){
            mReview.setSaved(competitorReviewResponse.result.isSaved());
        }
        if(mDeliverListener!=null){
            mDeliverListener.deliverCompetitorReview(mReview);
        }else{
            LogIt.w(SaveReviewRequest.class, "listener is null, review not delivered");
        }
        return competitorReviewResponse;
    }
}
