/*
 * Fills each log row, new or recycled, with the log's description and its preformatted time
 * string.
 */
package com.calvania.mysecurityV2.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.logs.Log;

import java.util.List;

/**
 * One row per log: its text and its time.
 */
public class LogListAdapter extends ArrayAdapter<Log> {

	public LogListAdapter(Context context, List<Log> logs, int listId) {
		super(context, 0, logs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Every row uses the same layout, so any recycled view fits.
			v = LayoutInflater.from(getContext()).inflate(R.layout.item_log, parent, false);
		}
		Log log = getItem(position);
		((TextView) v.findViewById(R.id.item_log_text)).setText(log.getLogDesc());
		((TextView) v.findViewById(R.id.item_log_time)).setText(log.getLogTimeString());
		return v;
	}
}
