/*
 * Lists a gateway's videos from /gateway/{params[0]}/videos as Videos; the cache key is per
 * gateway, for example "videos-4".
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.videos.Videos;

public class VideosGETRequest extends HomeSysAbstractGetRequest<Videos> {

	public VideosGETRequest(Object ... params){
		super(Videos.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateway/%s/videos";
	}

	@Override
	public String createCacheKey() {
		return "videos-"+params[0];
	}
}
