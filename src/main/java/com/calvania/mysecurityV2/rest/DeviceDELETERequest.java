/*
 * Deletes one device of a gateway by sending DELETE with no body to
 * /gateway/{gatewayId}/device/{deviceId}/, and returns the parsed GenericResponse.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;

import org.springframework.http.HttpMethod;

public class DeviceDELETERequest extends HomeSysAbstractRequest<GenericResponse> {

	private Integer gatewayId;
	private Integer deviceId;

	public DeviceDELETERequest(Integer gatewayId, Integer deviceId) {
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.deviceId = deviceId;
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		// The two ids fill the %s in order; a null id is formatted as the text "null".
		return send(HttpMethod.DELETE, null, HomeSysApplication.baseUri+"/gateway/%s/device/%s/", gatewayId, deviceId);
	}

	@Override
	public String createCacheKey() {
		return null;
	}
}
