/*
 * Fetches one video as a Video from /gateway/{params[0]}/video/{params[1]}; the cache key is per
 * gateway and video, for example "video-4-abc".
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.videos.Video;

public class VideoGETRequest extends HomeSysAbstractGetRequest<Video> {

	public VideoGETRequest(Object ... params){
		super(Video.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateway/%s/video/%s";
	}

	@Override
	public String createCacheKey() {
		return "video-"+params[0]+"-"+params[1];
	}
}
