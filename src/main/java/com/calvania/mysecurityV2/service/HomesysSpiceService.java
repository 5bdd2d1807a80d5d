package com.calvania.mysecurityV2.service;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.springandroid.json.jackson.JacksonObjectPersisterFactory;

import java.io.IOException;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Runs the requests on one HTTP client for the whole process, so the session cookie (LKS) set by
 * the login answer is sent with every later request. Bitmaps and the JSON models are cached in
 * files.
 */
public class HomesysSpiceService extends SpringAndroidSpiceService {

	private static final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());

	public static DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		// The first persister that handles a class wins: bitmaps first, Jackson for all the rest.
		cacheManager.addPersister(new InFileBitmapObjectPersister(application));
		cacheManager.addPersister(new JacksonObjectPersisterFactory(application));
		return cacheManager;
	}

	@Override
	public RestTemplate createRestTemplate() {
		RestTemplate restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory(httpClient));
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		restTemplate.getMessageConverters().add(new BitmapHttpMessageConverter());
		return restTemplate;
	}

	/**
	 * Reads image answers as Bitmaps.
	 */
	private static class BitmapHttpMessageConverter extends AbstractHttpMessageConverter<Bitmap> {

		BitmapHttpMessageConverter() {
			super(new MediaType("image", "*"));
		}

		@Override
		protected boolean supports(Class<?> clazz) {
			return Bitmap.class.equals(clazz);
		}

		@Override
		protected Bitmap readInternal(Class<? extends Bitmap> clazz, HttpInputMessage inputMessage) throws IOException {
			return BitmapFactory.decodeStream(inputMessage.getBody());
		}

		@Override
		protected void writeInternal(Bitmap bitmap, HttpOutputMessage outputMessage) throws IOException {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputMessage.getBody());
		}
	}
}
