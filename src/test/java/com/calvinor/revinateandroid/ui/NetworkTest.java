package com.calvinor.revinateandroid.ui;

import com.android.volley.VolleyError;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.Host;
import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.bo.Hotel;
import com.calvinor.revinateandroid.bo.User;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.EndPointBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The net layer as the screens use it, against the stand-in: gzip bodies parsed into the app's objects, paging and
 * count headers handed to onResponseHeader (GET list and HEAD), a save that the server keeps, and BaseNetworkListener
 * routing a 401 to the auth-failed path (the force-update route runs from Home in HomePagesTest).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /** A screen's listener: records what the layer hands it. */
    static class Listener<T> extends BaseNetworkListener<T> {
        T result;
        Map<String, String> headers;
        VolleyError error;
        boolean done;
        boolean authFailed;

        @Override
        public void onResponse(T response) {
            super.onResponse(response);
            result = response;
            done = true;
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            super.onErrorResponse(e);
            error = e;
            done = true;
        }

        @Override
        public void onResponseHeader(Map<String, String> responseHeaders) {
            headers = responseHeaders;
        }

        @Override
        public void displayAuthorizationFailDialog() {
            authFailed = true;
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
        }

        Listener<T> await() {
            Host.waitFor("the answer", () -> done);
            return this;
        }

        String header(String name) {
            return headers == null ? null : headers.get(name);
        }
    }

    @Before
    @After
    public void reset() {
        Host.server().reset();
    }

    private static <T> Listener<List<T>> list(String url, Class<T> type) {
        Listener<List<T>> l = new Listener<>();
        CalvinorApi.getJsonListRequest(url, type, l);
        return l.await();
    }

    private static Listener<Object> head(String url) {
        Listener<Object> l = new Listener<>();
        CalvinorApi.callHeadRequest(url, l);
        return l.await();
    }

    @Test
    public void listsPagesCountsSavesAndRoutesFailures() {
        Listener<User> login = new Listener<>();
        CalvinorApi.doLogin("demo@calvinor.test", "demo1234", false, login);
        User user = login.await().result;
        assertEquals("Dana", user.getFirstName());
        Hotel hotel = list(user.getHotels(), Hotel.class).result.get(0);
        assertEquals("Harbor View Hotel", hotel.getName());

        // A list of reviews in pages of 10: the total and the next page's address come with the first page.
        Listener<List<CompetitorReview>> first = list(hotel.getReviews(), CompetitorReview.class);
        int total = Integer.parseInt(first.header(CalvinorApi.PLATFORM_AGGREGATION_COUNT));
        assertEquals(10, first.result.size());
        assertTrue(total > 10);
        Listener<List<CompetitorReview>> last = list(first.header(CalvinorApi.PLATFORM_PAGE_NEXT), CompetitorReview.class);
        assertEquals(total - 10, last.result.size());
        assertNull(last.header(CalvinorApi.PLATFORM_PAGE_NEXT));

        // HEAD counts, with a date filter as the menu badges use it: the reviews of the last 7 days (newest first).
        assertEquals(String.valueOf(total), head(hotel.getReviews()).header(CalvinorApi.PLATFORM_AGGREGATION_COUNT));
        long now = System.currentTimeMillis() / 1000;
        int recent = 0;
        for (CompetitorReview review : first.result) {
            recent += review.getReviewDate().getTime() / 1000 >= now - 7 * 86400 ? 1 : 0;
        }
        Listener<Object> week = head(EndPointBuilder.getEndPointWithFilter(hotel.getReviews(), "date=" + (now - 7 * 86400) + ".." + now));
        assertTrue(recent > 0 && recent < 10);
        assertEquals(String.valueOf(recent), week.header(CalvinorApi.PLATFORM_AGGREGATION_COUNT));
        assertNull(week.result);

        // Save toggle: the PUT answer updates the review, and the server lists it under the saved reviews.
        CompetitorReview review = first.result.get(0);
        assertFalse(review.isSaved());
        Listener<CompetitorReview> save = new Listener<>();
        final CompetitorReview[] delivered = new CompetitorReview[1];
        CalvinorApi.saveUnsaveCompetitorReview(review, save, r -> delivered[0] = r);
        assertTrue(save.await().result.isSaved());
        assertTrue(delivered[0].isSaved());
        boolean listed = false;
        for (CompetitorReview savedReview : list(hotel.getSavedReviews(), CompetitorReview.class).result) {
            listed |= savedReview.getUri().equals(review.getUri()) && savedReview.isSaved();
        }
        assertTrue(listed);

        // Without credentials (signed out) the server answers 401: the auth-failed path.
        CalvinorApplication.getPreferences().setEncodedCredentials(null);
        Listener<List<CompetitorReview>> signedOut = list(hotel.getReviews(), CompetitorReview.class);
        assertEquals(401, signedOut.error.networkResponse.statusCode);
        assertTrue(signedOut.authFailed);
    }
}
