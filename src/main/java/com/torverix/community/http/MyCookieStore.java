/*
 * Holds one process-wide static CookieStore, which is null until assigned.
 */
package com.torverix.community.http;

import org.apache.http.client.CookieStore;

public class MyCookieStore {
	public static CookieStore cookieStore=null;
}
