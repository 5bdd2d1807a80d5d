/*
 * Fetches an image with a GET on the request's RestTemplate and a custom ResponseExtractor instead
 * of a message converter. The extractor writes the whole body to cacheFile before decoding, so the
 * picture stays on disk after the call.
 */
package com.calvania.mysecurityV2.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

/**
 * Downloads an image through the session's RestTemplate into cacheFile and decodes it from there.
 */
public class HomesysBitmapRequest extends SpringAndroidSpiceRequest<Bitmap> {

	/**
	 * An absolute address, used as given with no formatting.
	 */
	private final String url;
	private final File cacheFile;

	public HomesysBitmapRequest(String url, File cacheFile) {
		super(Bitmap.class);
		this.url = url;
		this.cacheFile = cacheFile;
	}

	@Override
	public Bitmap loadDataFromNetwork() throws Exception {
		return getRestTemplate().execute(url, HttpMethod.GET, null, new ResponseExtractor<Bitmap>() {
			@Override
			public Bitmap extractData(ClientHttpResponse response) throws IOException {
				// Overwrites any existing file and creates missing parent folders; decoding starts
				// only once the stream has been fully written.
				FileUtils.copyInputStreamToFile(response.getBody(), cacheFile);
				// decodeFile returns null when the file is not a decodable image, so callers can
				// get a null Bitmap.
				return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
			}
		});
	}
}
