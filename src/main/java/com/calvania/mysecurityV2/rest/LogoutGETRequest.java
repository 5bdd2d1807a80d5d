/*
 * Sends a GET of /logout and maps the answer to LogoutResponse. The URL takes no params, and the
 * answer is never cached.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.login.LogoutResponse;

public class LogoutGETRequest extends HomeSysAbstractGetRequest<LogoutResponse> {

	public LogoutGETRequest(Object ... params){
		super(LogoutResponse.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/logout";
	}

	@Override
	public String createCacheKey() {
		return null;
	}
}
