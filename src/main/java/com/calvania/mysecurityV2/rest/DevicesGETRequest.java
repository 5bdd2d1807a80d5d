/*
 * Lists the devices of one gateway from /gateway/{params[0]}/devices as Devices; the cache key is
 * per gateway, for example "devices-4".
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.devices.Devices;

public class DevicesGETRequest extends HomeSysAbstractGetRequest<Devices> {

	public DevicesGETRequest(Object ... params){
		super(Devices.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateway/%s/devices";
	}

	@Override
	public String createCacheKey() {
		return "devices-"+params[0];
	}
}
