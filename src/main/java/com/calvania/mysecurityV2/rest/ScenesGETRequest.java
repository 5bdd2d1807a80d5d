package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.scenes.Scenes;

/**
 * Params: gateway id, then the TYPE of scenes to list.
 */
public class ScenesGETRequest extends HomeSysAbstractGetRequest<Scenes> {

	public enum TYPE {
		STANDALONE;

		/**
		 * The lower-case name is the last part of the URL, e.g. "standalone".
		 */
		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}

	public ScenesGETRequest(Object ... params){
		super(Scenes.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateway/%s/scenes/%s";
	}

	@Override
	public String createCacheKey() {
		return "scenes-"+params[0]+"-"+params[1];
	}
}
