package com.calvania.mysecurityV2.rest;

/**
 * GET of getUrl(), a format string whose %s are filled with the constructor's params in order.
 */
public abstract class HomeSysAbstractGetRequest<T> extends HomeSysAbstractRequest<T> {

	protected Object[] params;

	public HomeSysAbstractGetRequest(Class<T> clazz, Object... params) {
		super(clazz);
		this.params = params;
	}

	protected abstract String getUrl();

	@Override
	public T loadDataFromNetwork() throws Exception {
		return getRestTemplate().getForObject(String.format(getUrl(), params), getResultType());
	}
}
