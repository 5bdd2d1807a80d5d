package com.calvania.mysecurityV2.data.storage;

import android.content.Context;

import java.io.File;

public class StorageUtils {

	/**
	 * Path of the file name in the app's private folder, created if missing.
	 */
	public static String getFileMessagePath(Context context, String folder, String name) {
		File dir = new File(context.getFilesDir(), folder);
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}
}
