/*
 * Caches a row's header name view in the view's tag. get reuses the tag only when its class is
 * exactly Holder; otherwise it builds a new Holder, which replaces the tag.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;

public class Holder {
    public TextView description;

    private Holder(View view) {
        description = (TextView) view.findViewById(R.id.group_parent_name);
        view.setTag(this);
    }

    public static Holder get(View view) {
        return (view.getTag() != null && view.getTag().getClass() == Holder.class) ? (Holder) view.getTag() : new Holder(view);
    }
}
