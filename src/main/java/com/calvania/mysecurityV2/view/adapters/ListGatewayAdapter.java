/*
 * Fills each gateway row, reusing convertView when given, with a display name and the gateway's
 * status description.
 */
package com.calvania.mysecurityV2.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;

import java.util.List;

/**
 * One row per gateway: its name (the gateway id when the settings carry none) and its status text.
 */
public class ListGatewayAdapter extends ArrayAdapter<Gateway> {

	public ListGatewayAdapter(Context context, List<Gateway> gateways) {
		super(context, 0, gateways);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.item_gateway, parent, false);
		}
		Gateway gateway = getItem(position);
		// The id text is only a fallback: any non-null gateway name from the settings replaces it,
		// even an empty one.
		String name = String.valueOf(gateway.getGatewayId());
		if (gateway.getGatewaySettings() != null && gateway.getGatewaySettings().getGatewayName() != null) {
			name = gateway.getGatewaySettings().getGatewayName();
		}
		((TextView) v.findViewById(R.id.item_gateway_name)).setText(name);
		((TextView) v.findViewById(R.id.item_gateway_status)).setText(gateway.getGatewayStatusDesc());
		return v;
	}
}
