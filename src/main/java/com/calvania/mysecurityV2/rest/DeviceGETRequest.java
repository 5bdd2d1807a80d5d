/*
 * Fetches one device as a Device from /gateway/{params[0]}/device/{params[1]}.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.devices.Device;

public class DeviceGETRequest extends HomeSysAbstractGetRequest<Device> {

	public DeviceGETRequest(Object ... params){
		super(Device.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateway/%s/device/%s";
	}

	@Override
	public String createCacheKey() {
		// The key is made from the same two params; for example, gateway 4 and device 12 give
		// "device-4-12".
		return "device-"+params[0]+"-"+params[1];
	}
}
