/*
 * Adds no behavior of its own; it only passes the service class to SpiceManager.
 */
package com.calvania.mysecurityV2.service;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;

public class HomesysSpiceManager extends SpiceManager {

	public HomesysSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
		super(spiceServiceClass);
	}
}
