/*
 * Shows one sentiment group: a header from a string resource, the total mention count in the given
 * color, and a list of the JSON object's other keys with their counts, sorted by count.
 * fillMentionData takes the "total" entry out of the object before reading the rest. It turns each
 * remaining key and its integer value into a TrendItem, sorts them and hands them to a
 * SentimentItemAdapter. The list view is nested inside the card, so it claims touch events from
 * its parents.
 */
package com.calvinor.revinateandroid.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.ui.adapter.SentimentItemAdapter;
import com.calvinor.revinateandroid.util.LogIt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SentimentTrendingView extends LinearLayout {

    private LayoutInflater mInflater;
    private TextView mHeader;
    private TextView mMentions;
    private Context mContext;
    private ListView mListView;
    private static final String KEY_TOTAL = "total";

    public SentimentTrendingView(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * mentionCounts is modified: its "total" entry is removed.
     */
    public SentimentTrendingView(Context context, JSONObject mentionCounts, int title, int color) {
        // this(context) sets the inflater used on the next line.
        this(context);
        View v = mInflater.inflate(R.layout.sentiment_trending_view, this, false);

        mContext = context;
        initComponents(v);
        fillMentionData(mentionCounts, title, color);
        this.addView(v);
    }

    private void initComponents(View v) {
        mHeader = (TextView)v.findViewById(R.id.engagement_social_header);
        mMentions = (TextView)v.findViewById(R.id.text_view_rating);
        mListView = (ListView) v.findViewById(R.id.sentiment_item_wrapper);
    }


    private void fillMentionData(JSONObject mentionCounts, int title, int color) {
        mHeader.setText(title);

        String total = null;
        // With no "total" key the header count is set to null, and if the value can't be read it
        // shows "0". The entry is removed before the keys are iterated, so the total never becomes
        // a list item.
        if(mentionCounts.has(KEY_TOTAL)) {
            try {
                total = mentionCounts.getString(KEY_TOTAL);
            } catch (JSONException e) {
                LogIt.e(SentimentTrendingView.class, e, e.getMessage());
                total = "0";
            }
            mentionCounts.remove(KEY_TOTAL);
        }

        mMentions.setText(total);
        mMentions.setTextColor(color);

        Iterator<String> iterator = mentionCounts.keys();
        List<TrendItem> items = new ArrayList<>();

        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                // A value that can't be read as an int is logged and its key is skipped; the other
                // keys still become items.
                int value = mentionCounts.getInt(key);
                items.add(new TrendItem(key, value));
            } catch (JSONException e) {
                LogIt.e(SentimentTrendingView.class, e, e.getMessage());
            } catch (Exception e) {
                LogIt.e(SentimentTrendingView.class, e, e.getMessage());
            }
        }

        // For example, {"room":4, "staff":4, "wifi":9} sorts to wifi 9, room 4, staff 4.
        Collections.sort(items, new TrendItemComparator());

        SentimentItemAdapter adapter = new SentimentItemAdapter(mContext, items);
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the enclosing scrolling parent from intercepting this gesture so the
                // nested list can scroll. Returning false still lets the list handle the event
                // itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        mListView.setAdapter(adapter);
    }

    /**
     * A key name and its mention count, as the adapter lists them.
     */
    public static class TrendItem {
        private String mKeyName;
        private int mKeyValue;

        public TrendItem(String keyName, int keyValue) {
            this.mKeyName = keyName;
            this.mKeyValue = keyValue;
        }

        public String getKeyName() {
            return mKeyName;
        }

        public void setKeyName(String keyName) {
            this.mKeyName = keyName;
        }

        public int getKeyValue() {
            return mKeyValue;
        }

        public void setKeyValue(int keyValue) {
            this.mKeyValue = keyValue;
        }
    }


    private class TrendItemComparator implements Comparator<TrendItem> {

        @Override
        public int compare(TrendItem item1, TrendItem item2) {
            // Comparing item2 to item1 gives descending counts; equal counts fall back to
            // ascending key names.
            int byCount = Integer.valueOf(item2.mKeyValue).compareTo(item1.mKeyValue);
            int byKey = item1.mKeyName.compareTo(item2.mKeyName);
            return  byCount == 0 ? byKey : byCount;
        }
    }
}
