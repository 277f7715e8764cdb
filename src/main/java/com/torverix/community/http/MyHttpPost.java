/*
 * Sends asynchronous xUtils HTTP requests and reports each outcome to the caller's Handler as a
 * Message. With no network, on a transport failure, or when the body is not JSON, it shows a toast
 * and sends what=404; on a JSON body it sends what equal to the caller's type code with the raw
 * body in obj, so the Handler switches on that code. The PHP session cookie links calls: replies
 * to the two get-code types store PHPSESSID in WelApplication.phpsessionid, and later register or
 * reset calls, or any getHttpWithSessionid call while logged in, send it back, so a get-code
 * request has to come first.
 */
package com.torverix.community.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torverix.community.base.WelApplication;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.MyLog;
import com.torverix.community.util.Util;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyHttpPost {
	/**
	 * Shared by every request callback; each success reassigns it from Message.obtain() just
	 * before sending, so it holds only the most recent reply.
	 */
	private static Message msg;

	/**
	 * 参数请求
	 */
	public static void getHttp(final Context context, final Handler handler, String uri, RequestParams params, final int type) {

		if (!Util.getInstance().checkNetworkInfo()) {
			Util.getInstance().showToast("请检查网络连接");
			// No request is sent, so 404 is the only message the Handler gets for this call.
			handler.sendEmptyMessage(404);
		} else {
			final HttpUtils httpUtils = new HttpUtils();
			httpUtils.configResponseTextCharset("UTF-8");
			// Only these two codes attach the stored session cookie, so params must be non-null
			// for them; other POSTs go out without the cookie.
			if (type == MyConfig.CODE_RESET_PSD || type == MyConfig.CODE_REGISTER) {
				params.setHeader("Cookie", "PHPSESSID=" + WelApplication.phpsessionid);
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, uri, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String errorMsg) {
					String str = "服务器获取错误，请稍后重试~";
					// A failure produces two messages: first an empty one with what=0 and no obj,
					// then what=404 after the toast.
					handler.sendMessage(new Message());
					Util.getInstance().showToast(str);
					handler.sendEmptyMessage(404);
				}

				@Override
				public void onStart() {
					MyLog.e("URL", getRequestUrl() + "");
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					MyLog.e("服务器返回", responseInfo.result + "");
					if (!Util.getInstance().isJson(responseInfo.result)) {
						Util.getInstance().showToast("服务器错误,请稍后再试!");
						handler.sendEmptyMessage(404);
					} else {
						msg = Message.obtain();
						msg.obj = responseInfo.result;
						msg.what = type;
						handler.sendMessage(msg);

						// After a get-code reply, this request's client cookie store is scanned
						// and the last cookie named PHPSESSID wins; the cast assumes HttpUtils
						// wraps a DefaultHttpClient.
						if (type == MyConfig.CODE_RESETPSD_GET_MSGCODE || type == MyConfig.CODE_REGISTER_GET_MSGCODE) {// 保存返回的sessionId
							DefaultHttpClient client = (DefaultHttpClient) httpUtils.getHttpClient();
							CookieStore store = client.getCookieStore();
							List<Cookie> list = store.getCookies();
							for (Cookie c : list) {
								if ("PHPSESSID".equals(c.getName())) {
									WelApplication.phpsessionid = c.getValue();
								}
							}
						}
					}

				}
			});
		}

	}

	/**
	 * 不带参数请求
	 */
	public static void getHttp(final Context context, final Handler handler, String uri, final int type) {
		if (!Util.getInstance().checkNetworkInfo()) {
			Util.getInstance().showToast("请检查网络连接");
			handler.sendEmptyMessage(404);
		} else {

			final HttpUtils httpUtils = new HttpUtils();
			httpUtils.configResponseTextCharset("UTF-8");
			// This GET variant has no body and never sends the stored cookie, but it still
			// captures PHPSESSID for the get-code types.
			httpUtils.send(HttpRequest.HttpMethod.GET, uri, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String errorMsg) {
					String str = "服务器获取错误，请稍后重试~";
					handler.sendMessage(new Message());
					Util.getInstance().showToast(str);
					handler.sendEmptyMessage(404);
				}

				@Override
				public void onStart() {
					MyLog.e("URL", getRequestUrl() + "");
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					MyLog.e("服务器返回", responseInfo.result + "");
					if (!Util.getInstance().isJson(responseInfo.result)) {
						Util.getInstance().showToast("服务器错误,请稍后再试!");
						handler.sendEmptyMessage(404);
					} else {

						msg = Message.obtain();
						msg.obj = responseInfo.result;
						msg.what = type;
						handler.sendMessage(msg);

						if (type == MyConfig.CODE_RESETPSD_GET_MSGCODE||type == MyConfig.CODE_REGISTER_GET_MSGCODE) {// 保存返回的sessionId
							DefaultHttpClient client = (DefaultHttpClient) httpUtils.getHttpClient();
							CookieStore store = client.getCookieStore();
							List<Cookie> list = store.getCookies();
							for (Cookie c : list) {
								if ("PHPSESSID".equals(c.getName())) {
									WelApplication.phpsessionid = c.getValue();
								}
							}
						}

					}
				}
			});
		}
	}

	/**
	 * Works like the POST overload, except the cookie header depends on login state rather than on
	 * the type code, so params must be non-null when logged in; its reply never updates
	 * phpsessionid.
	 */
	public static void getHttpWithSessionid(final Context context, final Handler handler, String uri, RequestParams params, final int type){
		if (!Util.getInstance().checkNetworkInfo()) {
			Util.getInstance().showToast("请检查网络连接");
			handler.sendEmptyMessage(404);
		} else {

			final HttpUtils httpUtils = new HttpUtils();
			httpUtils.configResponseTextCharset("UTF-8");
			if (WelApplication.getInstance().isLogin()) {
				params.setHeader("Cookie", "PHPSESSID=" + WelApplication.phpsessionid);
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, uri, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String errorMsg) {
					String str = "服务器获取错误，请稍后重试~";
					handler.sendMessage(new Message());
					Util.getInstance().showToast(str);
					handler.sendEmptyMessage(404);
				}

				@Override
				public void onStart() {
					MyLog.e("URL", getRequestUrl() + "");
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					MyLog.e("服务器返回", responseInfo.result + "");
					if (!Util.getInstance().isJson(responseInfo.result)) {
						Util.getInstance().showToast("服务器错误,请稍后再试!");
						handler.sendEmptyMessage(404);
					} else {
						msg = Message.obtain();
						msg.obj = responseInfo.result;
						msg.what = type;
						handler.sendMessage(msg);
					}

				}
			});
		}
	}
	

}
