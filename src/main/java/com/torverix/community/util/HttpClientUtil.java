package com.torverix.community.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 类说明：同步 HTTP 请求, to be run off the main thread.
 */
public class HttpClientUtil {

	/** 连接与读取超时 */
	private static final int TIMEOUT = 10 * 1000;

	/** Returned for any failure; JudgeNetUtils.HanlderResponseData does not report it as success. */
	private static final String ERROR = "error";

	/**
	 * GET the url and return the body as UTF-8 text. Never throws: any failure, including a status
	 * other than 200, gives "error".
	 */
	public String doGet(String url) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// A new client for every call. Its connection manager is shut down in finally, so no
		// connection outlives the request.
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			// The status is checked before the body is read, so an error page such as a 404 or 500
			// is never returned as data.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
				return ERROR;
			}
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			MyLog.e("HttpClientUtil", "doGet " + url + ": " + e);
			return ERROR;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
