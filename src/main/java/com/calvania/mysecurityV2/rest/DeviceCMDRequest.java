package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.devices.DEVICECOMMAND;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;

import org.springframework.http.HttpMethod;

/**
 * Sends a command to a device. Params: gateway id, device id, the DEVICECOMMAND, then its
 * DeviceCmdParameters (null for commands without parameters), posted as the JSON body.
 */
public class DeviceCMDRequest extends HomeSysAbstractRequest<GenericResponse> {

	private Object[] params;

	public DeviceCMDRequest(Object ... params) {
		super(GenericResponse.class);
		this.params = params;
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		return send(HttpMethod.POST, params[3], HomeSysApplication.baseUri+"/gateway/%s/device/%s/cmd/%s",
				params[0], params[1], ((DEVICECOMMAND) params[2]).getValue());
	}

	@Override
	public String createCacheKey() {
		return null;
	}
}
