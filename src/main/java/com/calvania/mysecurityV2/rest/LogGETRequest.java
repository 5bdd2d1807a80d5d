/*
 * Fetches one log entry as a Log from /gateway/{params[0]}/log/{params[1]}; the cache key is per
 * gateway and log, for example "log-4-77".
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.logs.Log;

public class LogGETRequest extends HomeSysAbstractGetRequest<Log> {

	public LogGETRequest(Object ... params){
		super(Log.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateway/%s/log/%s";
	}

	@Override
	public String createCacheKey() {
		return "log-"+params[0]+"-"+params[1];
	}
}
