/*
 * Posts the PushData as a JSON body to /push and returns the server's GenericResponse.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.gcm.PushData;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;

import org.springframework.http.HttpMethod;

public class PushPostRequest extends HomeSysAbstractRequest<GenericResponse> {

	private PushData pushData;

	public PushPostRequest(PushData pushData) {
		super(GenericResponse.class);
		this.pushData = pushData;
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		return send(HttpMethod.POST, pushData, HomeSysApplication.baseUri+"/push");
	}

	@Override
	public String createCacheKey() {
		// No cache key, so a repeated post is sent again instead of being answered from cache.
		return null;
	}
}
