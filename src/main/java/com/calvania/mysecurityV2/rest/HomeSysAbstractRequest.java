package com.calvania.mysecurityV2.rest;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * A request run on the service's session RestTemplate. createCacheKey() gives the key the result
 * is cached under, or null for requests that are never cached.
 */
public abstract class HomeSysAbstractRequest<T> extends SpringAndroidSpiceRequest<T> {

	public HomeSysAbstractRequest(Class<T> clazz) {
		super(clazz);
	}

	public abstract String createCacheKey();

	/**
	 * Sends body as JSON with the given method to the url (a format string filled with params) and
	 * returns the JSON answer mapped to the result type.
	 */
	protected T send(HttpMethod method, Object body, String url, Object... params) {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		return getRestTemplate().exchange(String.format(url, params), method,
				new HttpEntity<Object>(body, requestHeaders), getResultType()).getBody();
	}
}
