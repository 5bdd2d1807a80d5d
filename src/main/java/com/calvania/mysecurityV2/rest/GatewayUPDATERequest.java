/*
 * Saves a gateway's settings by sending data as the JSON body of a PUT to /gateway/{gatewayId}/,
 * and returns the GenericResponse.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.gateway.GatewaySettingsData;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;

import org.springframework.http.HttpMethod;

public class GatewayUPDATERequest extends HomeSysAbstractRequest<GenericResponse> {

	private Integer gatewayId;
	private GatewaySettingsData data;

	public GatewayUPDATERequest(Integer gatewayId, GatewaySettingsData data) {
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.data = data;
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		return send(HttpMethod.PUT, data, HomeSysApplication.baseUri+"/gateway/%s/", gatewayId);
	}

	@Override
	public String createCacheKey() {
		// No cache key, so an update's answer is never read from cache.
		return null;
	}
}
