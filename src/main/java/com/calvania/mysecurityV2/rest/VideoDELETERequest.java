/*
 * Sends DELETE with no body to /gateway/{gatewayId}/video/{videoId}/.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;

import org.springframework.http.HttpMethod;

/**
 * Deletes one recorded video and returns the server's GenericResponse body.
 */
public class VideoDELETERequest extends HomeSysAbstractRequest<GenericResponse> {

	private Integer gatewayId;
	/**
	 * Text, like Video.getVideoId, so the id from a Video can be passed as it is; it goes into the
	 * URL as given.
	 */
	private String videoId;

	public VideoDELETERequest(Integer gatewayId, String videoId) {
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.videoId = videoId;
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		return send(HttpMethod.DELETE, null, HomeSysApplication.baseUri+"/gateway/%s/video/%s/", gatewayId, videoId);
	}

	@Override
	public String createCacheKey() {
		// No cache key, so each delete reaches the server.
		return null;
	}
}
