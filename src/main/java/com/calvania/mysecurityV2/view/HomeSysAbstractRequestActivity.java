/*
 * Base for screens whose content comes from one request type. It hides the content until a
 * response arrives and builds a REQUEST by reflection from the class given to the constructor and
 * the arguments passed to performRequest. The request runs through the shared spice manager,
 * either cache-first or network-only. The listener built here closes the progress dialog, stops
 * the refresh indicator, forwards the original arguments to the onRequestSuccess or
 * onRequestFailure hook and shows the content. An XMPP broadcast receiver is registered only while
 * the screen is resumed.
 */
package com.calvania.mysecurityV2.view;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.HomeSysBaseActivity;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.rest.HomeSysAbstractRequest;
import com.calvania.mysecurityV2.utils.Utils;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.SpiceRequest;

public abstract class HomeSysAbstractRequestActivity <REQUEST extends HomeSysAbstractRequest<RESPONSE>, RESPONSE>
	extends HomeSysAbstractActivity implements SwipeRefreshLayout.OnRefreshListener {
	protected SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Holds the most recently built request, which is replaced on every performRequest.
	 */
	private HomeSysAbstractRequest<RESPONSE> request = null;
	private Class <REQUEST> requestClass = null;
	public HomeSysAbstractRequestActivity (Class<REQUEST> theRequestClass) {
		requestClass = theRequestClass;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content is hidden before creation; the request listener reveals it again on success
		// or failure.
		findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
		super.onCreate(savedInstanceState);
	}
	/**
	 * This method is launched when the page is refreshed <br/>
	 * You can use @see {@link #initPullToRefresh()} to use your own
	 * swipeRefreshLayout
	 */
	@Override
	public void onRefresh() {
		// Returns without doing anything when the layout has no swipe container.
		if (swipeRefreshLayout == null) {
			return;
		}
		swipeRefreshLayout.setRefreshing(true);

		performRequestFromOutside(false);
	}

	protected void initPullToRefresh() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		if (swipeRefreshLayout == null) {
			return;
		}
		swipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every resume, so the refresh listener stays attached even after the layout
		// changes; subclasses may override it.
		initPullToRefresh();

		HomeSysApplication myApp = (HomeSysApplication) this.getApplicationContext();
		HomeSysBaseActivity currentActivity = (HomeSysBaseActivity) myApp.getCurrentActivity();
		Utils.debugger.logInfo("NewXMPPBroadcastReceiver", currentActivity+" registerReceiver "+xmppReceiver.getClass().getSimpleName());
		// Paired with the unregisterReceiver call in onPause, so the receiver is registered only
		// between resume and pause.
		registerReceiver(xmppReceiver, new IntentFilter("com.calvania.mysecurity.NEW_XMPP"));
	}

	@Override
	protected void onPause() {
		HomeSysApplication myApp = (HomeSysApplication) this.getApplicationContext();
		HomeSysBaseActivity currentActivity = (HomeSysBaseActivity) myApp.getCurrentActivity();
		Utils.debugger.logInfo("NewXMPPBroadcastReceiver", currentActivity+" unregisterReceiver "+xmppReceiver.getClass().getSimpleName());

		super.onPause();
		// Unregistered after the base onPause; an unmatched unregister would throw, so this
		// depends on onResume having registered it.
		unregisterReceiver(xmppReceiver);
	}

	/**
	 * 
	 * @param objects
	 *            optional parameters
	 */
	protected final RequestListener<RESPONSE> getRequestListener(final Object... objects) {
		// The captured arguments are passed unchanged to the subclass hooks, so they can tell
		// which call a response belongs to.
		return new RequestListener<RESPONSE>() {

			@Override
			public void onRequestFailure(final SpiceException e) {
				mDialog1.dismiss();
				displayErrorToaster(e);
				if (swipeRefreshLayout != null){
					swipeRefreshLayout.setRefreshing(false);
				}
				// The subclass hook runs after the dialog and the refresh indicator have been
				// cleared.
				HomeSysAbstractRequestActivity.this.onRequestFailure(e, objects);
				findViewById(android.R.id.content).setVisibility(View.VISIBLE);
			}

			@Override
			public void onRequestSuccess(final RESPONSE result) {
				// When doReturn is true, a null result skips the subclass. The dialog is still
				// closed, the refresh indicator stopped and the content shown.
				if (result != null || !doReturn()) {
					HomeSysAbstractRequestActivity.this.onRequestSuccess(result, objects);
				}
				mDialog1.dismiss();
				
				if(swipeRefreshLayout!=null) {
					swipeRefreshLayout.setRefreshing(false);
				}

				findViewById(android.R.id.content).setVisibility(View.VISIBLE);
			}

		};
	}

	@Override
	protected final void performRequest(final boolean useCache, Object... objects){
		// The action bar spinner and the progress dialog are both shown before the request starts.
		setProgressBarIndeterminateVisibility(true);
		showDialogSafe();

		request = getInstanceOfRequest(objects);
		// requestDatas lets subclasses adjust or replace the freshly built request before it is
		// executed.
		request = requestDatas(request);

		// With useCache, a cached result under one day old is returned, otherwise the network is
		// used. Without it, ALWAYS_EXPIRED forces a network load.
		if (useCache) {
			HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(),
					DurationInMillis.ONE_DAY,
					getRequestListener(objects));
		} else {
			HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, getRequestListener(objects));
		}

	}

	protected void showDialogSafe() {
		try {
			mDialog1.show();
		}catch (Exception e) {
			Utils.debugger.logError(getClass().getSimpleName(), e.getMessage(), e);
		}
	}
	protected HomeSysAbstractRequest<RESPONSE> requestDatas(HomeSysAbstractRequest<RESPONSE> request) {
		return request;
	}

	/**
	 * Creates the request by reflection and sets its priority.
	 */
	private HomeSysAbstractRequest<RESPONSE> getInstanceOfRequest(Object... objects){
		try {
			// The varargs are copied into a new array that becomes the constructor's argument.
			Object[] objects_constructor = new Object[objects.length];
			for(int i=0;i<objects.length;i++){
				objects_constructor[i]= objects[i];
			}

			// REQUEST must declare a public constructor taking Object[]; wrapping the array in
			// another Object[] makes newInstance pass it as one argument instead of spreading it.
			request = requestClass.getConstructor(Object[].class).newInstance(new Object[]{objects_constructor});
		}catch (Exception e) {
			// Any reflection failure is rethrown unchecked.
			throw new RuntimeException(e);
		}

		request.setPriority(SpiceRequest.PRIORITY_NORMAL);
		return request;
	}

	protected void resetRequest() {
		// Clears the stored request; the next performRequest builds a new one anyway.
		request = null;
	}

	/**
	 * Decides what happens with a null response: true -> it is ignored,
	 * false -> onRequestSuccess is called with null
	 */
	protected boolean doReturn() {
		// The default ignores null responses; subclasses return false to receive them.
		return true;
	}

	protected abstract void onRequestSuccess(RESPONSE result, Object... objects);

	/**
	 * Empty by default; the error has already been shown before this hook runs.
	 */
	protected void onRequestFailure(final SpiceException spiceException, Object... objects) {}
}
