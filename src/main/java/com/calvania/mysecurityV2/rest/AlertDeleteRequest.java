/*
 * A RoboSpice request that sends an HTTP DELETE for one alert of one gateway and returns the
 * server's GenericResponse body. loadDataFromNetwork delegates to loadDataFromWS, and
 * createCacheKey returns null.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class AlertDeleteRequest extends SpringAndroidSpiceRequest<GenericResponse> {
	
	private String alertId;
	private Integer gatewayId;
	
	public AlertDeleteRequest(Integer gatewayId, String alertId) {
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.alertId = alertId;
	}

	public GenericResponse loadDataFromWS() throws Exception {
		RestTemplate restTemplate = getRestTemplate();
		// The Jackson converter lets the JSON response be read into GenericResponse. With
		// gatewayId 3 and alertId "12", the target is baseUri + "/gateway/3/alert/12/".
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		// Make the HTTP DELETE request for the alert
		ResponseEntity<GenericResponse> response = restTemplate.exchange(
				String.format(HomeSysApplication.baseUri+"/gateway/%s/alert/%s/", gatewayId, alertId), 
				HttpMethod.DELETE, null, GenericResponse.class);
		// The body is null if the server sent none.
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
