/*
 * Fetches /init as an InitResponse. The URL takes no params, and the null cache key keeps the
 * answer out of the cache.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.response.InitResponse;

public class InitGETRequest extends HomeSysAbstractGetRequest<InitResponse> {

	public InitGETRequest(Object ... params){
		super(InitResponse.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/init";
	}

	@Override
	public String createCacheKey() {
		return null;
	}
}
