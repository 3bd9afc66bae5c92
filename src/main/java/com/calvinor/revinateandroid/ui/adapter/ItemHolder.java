/*
 * Caches a menu row's name, icon, marker, total and wrapper views in its tag. The package-private
 * constructor looks the views up and tags the view. get only casts the tag, so it returns null for
 * an untagged view and throws ClassCastException for a tag of another type.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;

public class ItemHolder {
	public boolean active;
	public TextView name;
	public ImageView icon;
	public ImageView marker;
	public LinearLayout wrapper;
	public TextView total;

	ItemHolder(View view) {
		name = (TextView) view.findViewById(R.id.item_name);
		icon = (ImageView) view.findViewById(R.id.item_icon);
		marker = (ImageView) view.findViewById(R.id.item_marker);
		total = (TextView) view.findViewById(R.id.text_view_total_review);
		wrapper = (LinearLayout) view.findViewById(R.id.item_wrapper);
		view.setTag(this);
	}

	public static ItemHolder get(View view) {
		return (ItemHolder) view.getTag();
	}
}
