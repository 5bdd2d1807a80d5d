/*
 * A RoboSpice request that marks one alert of one gateway as new or read. It sends a JSON
 * AlertState body with an HTTP PUT and returns the server's GenericResponse. The state is fixed at
 * construction; loadDataFromNetwork runs the PUT each time it is called.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.alerts.AlertState;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class AlertUPDATERequest extends SpringAndroidSpiceRequest<GenericResponse> {

	private String alertId;
	private Integer gatewayId;
	/**
	 * Only the isNew flag is set on this body; it is what the PUT sends.
	 */
	private AlertState updatedAlert;

	
	public AlertUPDATERequest(Integer gatewayId, String alertId, boolean isNew) {
		super(GenericResponse.class);
		this.gatewayId = gatewayId;
		this.alertId = alertId;
		//new/read state of the alert to send to the GW
		this.updatedAlert = new AlertState();
		this.updatedAlert.setIsNew(isNew);
	}

	public GenericResponse loadDataFromWS() throws Exception {		
		RestTemplate restTemplate = getRestTemplate();
		// The Jackson converter serializes the AlertState body to JSON and reads the JSON reply
		// into GenericResponse.
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		// set the Content-Type header
		HttpHeaders requestHeaders = new HttpHeaders();
		// The Content-Type matches the converter's output, and the Accept header asks for a JSON
		// reply. With gatewayId 3, alertId "12" and isNew false, a PUT goes to baseUri +
		// "/gateway/3/alert/12/".
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		// build the request + convert AlertState to JSON
		HttpEntity<AlertState> requestEntity = new HttpEntity<AlertState>(updatedAlert,
				requestHeaders);
		// Make the HTTP PUT request to update the selected alert by boolean state "isNew"
		ResponseEntity<GenericResponse> response = restTemplate.exchange(String.format(
				HomeSysApplication.baseUri+"/gateway/%s/alert/%s/", gatewayId, alertId),
				HttpMethod.PUT, requestEntity, GenericResponse.class);
		// The body is null if the server sent none.
		return response.getBody();
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {		
		return loadDataFromWS();

	}

	/**
	 * Always returns null, whatever the alert or state.
	 */
	public String createCacheKey() {
		return null;
	}
}
