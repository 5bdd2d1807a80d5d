/*
 * A RoboSpice request that fetches the image at a given URI as a Bitmap through the request's
 * RestTemplate. It is cached per URI.
 */
package com.calvania.mysecurityV2.rest;

import android.graphics.Bitmap;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

public class BitmapGETRequest extends SpringAndroidSpiceRequest<Bitmap> {

	private String imageURI;
	
	public BitmapGETRequest(String imageURI) {
		super(Bitmap.class);
		this.imageURI = imageURI;
	}

	public Bitmap loadDataFromWS() throws Exception {
		return getRestTemplate().getForObject(imageURI, Bitmap.class);
	}

	@Override
	public Bitmap loadDataFromNetwork() throws Exception {
		return loadDataFromWS();
	}

	public String createCacheKey() {
		// The full URI is part of the key, so each distinct image URI gets its own entry.
		return "image-"+ imageURI;
	}
}
