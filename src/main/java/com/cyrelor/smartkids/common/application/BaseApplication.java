package com.cyrelor.smartkids.common.application;

import android.app.Application;

/**
 * The application. Holds the server session for the whole process: HttpOption stores the cookie
 * from each response here and sends it with every request; BaseActivity clears both after 30
 * minutes without a request.
 */
public class BaseApplication extends Application {

	/**
	 * The cookie as sent, "JSESSIONID=...", or null when there is no session.
	 */
	public static volatile String SCOOKIE;

	/**
	 * The session id alone, or null when there is no session.
	 */
	public static volatile String JSESSIONID;
}
