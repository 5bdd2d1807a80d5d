/*
 * Posts the Login as a JSON body to /login and maps the answer to LoginResponse.
 */
package com.calvania.mysecurityV2.rest;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.login.Login;
import com.calvania.mysecurityV2.datav2.login.LoginResponse;

import org.springframework.http.HttpMethod;

public class LoginPostRequest extends HomeSysAbstractRequest<LoginResponse> {

	private Login login;

	public LoginPostRequest(Login login) {
		super(LoginResponse.class);
		this.login = login;
	}

	@Override
	public LoginResponse loadDataFromNetwork() throws Exception {
		return send(HttpMethod.POST, login, HomeSysApplication.baseUri+"/login");
	}

	@Override
	public String createCacheKey() {
		// No cache key, so every login goes to the server rather than reusing a stored answer.
		return null;
	}
}
