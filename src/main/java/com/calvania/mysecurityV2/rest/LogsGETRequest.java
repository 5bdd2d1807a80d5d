/*
 * Lists a gateway's logs from /gateway/{params[0]}/logs as Logs; the cache key is per gateway, for
 * example "logs-4".
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.logs.Logs;

public class LogsGETRequest extends HomeSysAbstractGetRequest<Logs> {

	public LogsGETRequest(Object ... params){
		super(Logs.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateway/%s/logs";
	}

	@Override
	public String createCacheKey() {
		return "logs-"+params[0];
	}
}
