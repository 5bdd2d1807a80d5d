/*
 * Fetches one scene as a Scene from /gateway/{params[0]}/scene/{params[1]}; the cache key is per
 * gateway and scene, for example "scene-4-9".
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.scenes.Scene;

public class SceneGETRequest extends HomeSysAbstractGetRequest<Scene> {

	public SceneGETRequest(Object ... params){
		super(Scene.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateway/%s/scene/%s";
	}

	@Override
	public String createCacheKey() {
		return "scene-"+params[0]+"-"+params[1];
	}
}
