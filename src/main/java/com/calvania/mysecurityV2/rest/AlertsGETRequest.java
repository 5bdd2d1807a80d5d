/*
 * A GET request for all alerts of one gateway, whose id fills the single %s of the URL.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.alerts.Alerts;

public class AlertsGETRequest extends HomeSysAbstractGetRequest<Alerts> {

	public AlertsGETRequest(Object ... params){
		super(Alerts.class, params);
	}
	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateway/%s/alerts";
	}

	@Override
	public String createCacheKey() {
		// Keyed by the first param only; gateway 3 gives "alerts-3", so every alerts list for a
		// gateway shares one cache entry.
		return "alerts-"+params[0];
	}
		
}
