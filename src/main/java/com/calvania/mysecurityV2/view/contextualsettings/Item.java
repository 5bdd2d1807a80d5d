package com.calvania.mysecurityV2.view.contextualsettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * List item that fills its own row view
 */
interface Item {

	/**
	 * Returns the row view for this position. convertView is the recycled row the caller passes
	 * in, if it has one.
	 */
	public View fillView(View convertView, int position, LayoutInflater mInflater, ViewGroup parent);

}
