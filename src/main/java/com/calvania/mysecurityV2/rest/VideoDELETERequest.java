package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Deletes one recorded video and returns the server's GenericResponse body.
 */
public class VideoDELETERequest extends SpringAndroidSpiceRequest<GenericResponse> {
	
	private String videoId;
	private Integer gatewayId;
	
	public VideoDELETERequest(Integer gatewayId, String videoId) {
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.videoId = videoId;
	}

	public GenericResponse loadDataFromWS() throws Exception {
		RestTemplate restTemplate = getRestTemplate();
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		// Make the HTTP DELETE request for the video
		ResponseEntity<GenericResponse> response = restTemplate.exchange(
				String.format(HomeSysApplication.baseUri+"/gateway/%s/video/%s/", gatewayId, videoId), 
				HttpMethod.DELETE, null, GenericResponse.class);
		return response.getBody();
	}


	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {
		return loadDataFromWS();
	}
	
	public String createCacheKey() {
		return null;
	}
}
