/*
 * Reads raw response strings for known error fragments and checks whether Wi-Fi or mobile data is
 * connected. HanlderResponseData maps a response to a user message, testing fragments in a fixed
 * order so the first match wins. HanlderResponseDataNotToast returns only true or false over a
 * similar fragment list. checkNetType queries ConnectivityManager once for each network type and
 * stores the results in static flags.
 */
package com.torverix.community.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * 类说明：判断网络状态类
 * 
 */
public class JudgeNetUtils {

	private static JudgeNetUtils instance;

	/** WIFI连通 */
	private static boolean isWIFI = false;
	/** 移动网络连通 */
	private static boolean isMobile = false;

	private JudgeNetUtils() {
	}

	/**
	 * Creates the single instance on the first call; only HanlderResponseDataNotToast needs it,
	 * because the other methods are static.
	 */
	public static JudgeNetUtils getInstance() {
		if (instance == null) {
			instance = new JudgeNetUtils();
		}
		return instance;
	}

	/**
	 * 类说明：根据返回数据判断请求状态，返回提示信息
	 * 
	 * @Return String
	 */
	public static String HanlderResponseData(String incomming) {
		String result = "";
		if (StringUtils.isNotBlank(incomming)) {
			// An exact "error" reply or any text containing "refused" is reported as a network
			// problem before any later fragment is checked.
			if (incomming.equals("error") || incomming.contains("refused")) {
				result = "当前网络状态不好，请稍后再试";
			} else if (incomming.length() >= 2 && incomming.substring(0, 2).contains("<!")) {
				result = "无服务数据";
			} else if (incomming.contains("Not Found")) {
				result = "找不到目的资源";
			} else if (incomming.contains(" No address associated with hostname")) {
				result = "未知错误，没有地址和主机名";
			} else if (incomming.contains("ENOENT (No such file or directory)")) {
				result = "找不到该文件";
			} else if (incomming.contains("500 Internal Server Error")) {
				result = "服务器没有响应，请稍后再试";
			} else if ((incomming.contains("SocketTimeoutException"))
					|| (incomming.contains("Connection reset by peer"))
					|| (incomming.contains("timed out"))) {
				result = "链接超时，请稍后再试";
			} else {
				// Any non-blank text that matches no known fragment is treated as success.
				result = "请求成功";

			}
		} else {
			// Null, empty and whitespace-only input all reach this branch, since isNotBlank
			// rejects all three.
			result = "没有获取到新的数据";
		}
		return result;
	}

	/***
	 * 类说明：异常时不提示
	 * 
	 * @Return boolean
	 */
	public boolean HanlderResponseDataNotToast(Context context, String incomming) {
		boolean result = true;

		// Unlike HanlderResponseData, this matches "doPostError" but does not test for an exact
		// "error" reply or a leading "<!", so those replies return true.
		if (StringUtils.isNotBlank(incomming)) {
			if ((incomming.contains("doPostError"))
					|| (incomming.contains("refused"))
					|| (incomming.contains("timed out"))
					|| (incomming.contains("Not Found"))
					|| (incomming.contains(" No address associated with hostname"))
					|| (incomming.contains("ENOENT (No such file or directory)"))
					|| (incomming.contains("500 Internal Server Error"))
					|| (incomming.contains("SocketTimeoutException"))
					|| (incomming.contains("Connection reset by peer"))) {
				result = false;
			}
		} else {
			// Blank input counts as a failure, the same as a matched error fragment.
			result = false;
		}
		return result;
	}

	/**
	 * 类说明：判断是否有网
	 * 
	 * @Return boolean
	 */
	public static boolean checkNetType(Context ctx) {
		// Both flags are recomputed on every call, so their stored values reflect only the most
		// recent check.
		isWIFI = isWIFIConnectivity(ctx);
		isMobile = isMobileConnectivity(ctx);
		if (isWIFI || isMobile)
			return true;
		else
			return false;
	}

	/**
	 * 类说明：判断移动网络是否连接
	 * 
	 * @return NetworkInfo.isConnected()
	 * @Return boolean
	 */
	private static boolean isMobileConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A null NetworkInfo, returned when the device has no network of that type, counts as not
		// connected.
		return null != info ? info.isConnected() : false;

	}

	/**
	 * 类说明：判断是否是WIFI连接
	 * 
	 * @return NetworkInfo.isConnected()
	 * @Return boolean
	 */
	private static boolean isWIFIConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return null != info ? info.isConnected() : false;
	}

}
