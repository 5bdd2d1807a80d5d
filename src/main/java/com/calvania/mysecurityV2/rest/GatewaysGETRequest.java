/*
 * Lists the account's gateways under one fixed cache key. The URL has no %s, so String.format
 * ignores any params given.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.gateway.Gateways;

public class GatewaysGETRequest extends HomeSysAbstractGetRequest<Gateways> {

	public GatewaysGETRequest(Object ... params){
		super(Gateways.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateways";
	}

	@Override
	public String createCacheKey() {
		return "gateways";
	}
}
