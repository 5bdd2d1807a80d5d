/*
 * A GET request for a single alert; the URL template has two %s placeholders, for a gateway and an
 * alert.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.alerts.Alert;

public class AlertGETRequest extends HomeSysAbstractGetRequest<Alert>{

	public AlertGETRequest(Object ... params){
		super(Alert.class, params);		
	}
	
	@Override
	public String createCacheKey() {
		// Uses the first two params, so fewer than two throws ArrayIndexOutOfBoundsException.
		// Params 3 and "12" give "alert-3-12".
		return "alert-"+params[0] +"-"+ params[1];
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateway/%s/alert/%s";
	}
}
