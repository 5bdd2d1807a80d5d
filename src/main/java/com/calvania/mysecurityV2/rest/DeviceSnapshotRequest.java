/*
 * Fetches a device's picture from /gateway/{params[0]}/device/{params[1]}/snapshot, with params
 * holding the gateway id and then the device id.
 */
package com.calvania.mysecurityV2.rest;

import android.graphics.Bitmap;

import com.calvania.mysecurityV2.HomeSysApplication;

/**
 * A full-size camera picture, read by the service's Bitmap converter.
 */
public class DeviceSnapshotRequest extends HomeSysAbstractGetRequest<Bitmap> {

	public DeviceSnapshotRequest(Object ... params){
		super(Bitmap.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri+"/gateway/%s/device/%s/snapshot";
	}

	@Override
	public String createCacheKey() {
		// One cache entry per camera; for example, gateway 4 and device 12 give "snapshot-4-12".
		return "snapshot-"+params[0]+"-"+params[1];
	}
}
