/*
 * Posts the Reset object as a JSON body to /reset and returns the GenericResponse. The URL takes
 * no ids, and the null key keeps the answer out of the cache.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.reset.Reset;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;

import org.springframework.http.HttpMethod;

public class ResetPOSTRequest extends HomeSysAbstractRequest<GenericResponse> {

	private Reset reset;

	public ResetPOSTRequest(Reset reset) {
		super(GenericResponse.class);
		this.reset = reset;
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		return send(HttpMethod.POST, reset, HomeSysApplication.baseUri+"/reset");
	}

	@Override
	public String createCacheKey() {
		return null;
	}
}
