/*
 * Saves a device's settings by sending data as the JSON body of a PUT to
 * /gateway/{gatewayId}/device/{deviceId}/, and returns the GenericResponse.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.devices.DeviceSettingsData;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;

import org.springframework.http.HttpMethod;

public class DeviceUPDATERequest extends HomeSysAbstractRequest<GenericResponse> {

	private Integer gatewayId;
	private Integer deviceId;
	/**
	 * Written out by the Jackson converter, because send marks the body as application/json.
	 */
	private DeviceSettingsData data;

	public DeviceUPDATERequest(Integer gatewayId, Integer deviceId, DeviceSettingsData data) {
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.deviceId = deviceId;
		this.data = data;
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		return send(HttpMethod.PUT, data, HomeSysApplication.baseUri+"/gateway/%s/device/%s/", gatewayId, deviceId);
	}

	@Override
	public String createCacheKey() {
		// No cache key, so an update's answer is never read from cache.
		return null;
	}
}
