/*
 * Caches a property row's name and icon views in the view's tag. get reuses the tag only when its
 * class is exactly PropertyItemHolder; otherwise it looks the views up again and replaces the tag.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;

public class PropertyItemHolder {
    TextView propertyName;
    ImageView icon;

    private PropertyItemHolder(View view) {
        propertyName = (TextView) view.findViewById(R.id.item_name);
        icon = (ImageView) view.findViewById(R.id.item_icon);
        view.setTag(this);
    }

    public static PropertyItemHolder get(View view) {
        return (view.getTag() != null && view.getTag().getClass() == PropertyItemHolder.class) ? (PropertyItemHolder) view.getTag() : new PropertyItemHolder(view);
    }
}
