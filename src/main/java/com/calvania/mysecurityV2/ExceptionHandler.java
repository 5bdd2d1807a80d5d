/*
 * Catches a thread's uncaught exception and turns it into a plain-text report with three sections:
 * the full stack trace, device identifiers and firmware fields from Build. The report is sent as
 * the "error" extra of an intent that opens LoginActivity from the stored Activity. The process is
 * then killed, so nothing runs after the report is handed off.
 */
package com.calvania.mysecurityV2;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.calvania.mysecurityV2.view.LoginActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler{

	/**
	 * A fixed "\n" keeps the report layout the same on every platform.
	 */
	private final String LINE_SEPARATOR = "\n";
	/**
	 * The activity is the context for startActivity, so the intent needs no new-task flag.
	 */
	private final Activity myContext;
/**
	 * Sets context for Activity
	 */
	public ExceptionHandler(Activity context) {
		myContext = context;
	}

@Override
public void uncaughtException(Thread thread, Throwable exception) {

		StringWriter stackTrace = new StringWriter();
		// The StringWriter captures the whole trace, including any "Caused by" chains, as text.
		exception.printStackTrace(new PrintWriter(stackTrace));

		// DEVICE INFORMATION
		String brand = Build.BRAND;
		String device = Build.DEVICE;
		String model = Build.MODEL;
		String id = Build.ID;
		String product = Build.PRODUCT;
		
		// FIRMWARE
		int sdk = Build.VERSION.SDK_INT;
		String release = Build.VERSION.RELEASE;
		String incremental = Build.VERSION.INCREMENTAL;

		StringBuilder errorContent = new StringBuilder();
		errorContent.append("************ CAUSE OF ERROR ************\n\n");
		errorContent.append(stackTrace.toString());

		errorContent.append("\n************ DEVICE INFORMATION ***********\n");
		errorContent.append("Brand: ");
		errorContent.append(brand);
		errorContent.append(LINE_SEPARATOR);
		errorContent.append("Device: ");
		errorContent.append(device);
		errorContent.append(LINE_SEPARATOR);
		errorContent.append("Model: ");
		errorContent.append(model);
		errorContent.append(LINE_SEPARATOR);
		errorContent.append("Id: ");
		errorContent.append(id);
		errorContent.append(LINE_SEPARATOR);
		errorContent.append("Product: ");
		errorContent.append(product);
		errorContent.append(LINE_SEPARATOR);
		errorContent.append("\n************ FIRMWARE ************\n");
		errorContent.append("SDK: ");
		errorContent.append(sdk);
		errorContent.append(LINE_SEPARATOR);
		errorContent.append("Release: ");
		errorContent.append(release);
		errorContent.append(LINE_SEPARATOR);
		errorContent.append("Incremental: ");
		errorContent.append(incremental);
		errorContent.append(LINE_SEPARATOR);

		// The report travels inside the intent, not in this process's memory, so it survives the
		// kill below.
		Intent intent = new Intent(myContext, LoginActivity.class);
		intent.putExtra("error", errorContent.toString());
		myContext.startActivity(intent);

		// The start request is issued first; killProcess and then System.exit with status 10 end
		// this process.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
