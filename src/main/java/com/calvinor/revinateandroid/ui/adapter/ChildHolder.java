package com.calvinor.revinateandroid.ui.adapter;

import android.view.View;

/**
 * Holder of a third-level menu row; it reads the same views as ItemHolder.
 */
public class ChildHolder extends ItemHolder {

	ChildHolder(View view) {
		super(view);
	}

	public static ChildHolder get(View view) {
		return (ChildHolder) view.getTag();
	}
}
