/*
 * Shows each trend item of a list as a row that pairs its key name with its numeric key value.
 * Rows are recycled: getView inflates the layout only when no old row is passed in. A
 * SentimentHolder kept in the row's tag caches the two TextViews, so later binds skip the view
 * lookups.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.ui.widget.SentimentTrendingView;

import java.util.ArrayList;
import java.util.List;

public class SentimentItemAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The empty list set here is replaced in the constructor by the caller's list, which is kept
     * by reference, so getCount and getView read the caller's later changes to it.
     */
    private List<SentimentTrendingView.TrendItem> mList = new ArrayList<>();

    public SentimentItemAdapter(Context context, List<SentimentTrendingView.TrendItem> list){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SentimentTrendingView.TrendItem getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so IDs follow positions and are not stable when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {

        SentimentHolder holder = null;

        if(convertView == null){
            convertView = mInflater.inflate(R.layout.sentiment_snapshot_item_layout, null);
            holder = new SentimentHolder(convertView);
        } else {
            // A recycled row always carries a holder, because every row this adapter inflates gets
            // one tagged in the SentimentHolder constructor.
            holder = SentimentHolder.getTag(convertView);
        }

        SentimentTrendingView.TrendItem item = getItem(pos);
        holder.description.setText(item.getKeyName());
        // The value is turned into text first, because a bare number passed to setText could be
        // taken as a string resource ID.
        holder.value.setText(String.valueOf(item.getKeyValue()));

        return convertView;
    }


    private static class SentimentHolder {

        public TextView description;
        public TextView value;

        private SentimentHolder(View view){
            description = (TextView) view.findViewById(R.id.text_metion_type);
            value = (TextView) view.findViewById(R.id.text_view_rating);
            // Storing the holder in the view's tag is what lets getTag recover it when the row
            // comes back for reuse.
            view.setTag(this);
        }

        private static SentimentHolder getTag(View view){
            return (SentimentHolder) view.getTag();
        }
    }

}
