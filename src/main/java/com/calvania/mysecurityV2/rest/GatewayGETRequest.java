/*
 * Fetches one gateway as a Gateway from /gateway/{params[0]}; the cache key is per gateway, for
 * example "gateway-4".
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;

public class GatewayGETRequest extends HomeSysAbstractGetRequest<Gateway> {

	public GatewayGETRequest(Object ... params){
		super(Gateway.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateway/%s";
	}

	@Override
	public String createCacheKey() {
		return "gateway-"+params[0];
	}
}
