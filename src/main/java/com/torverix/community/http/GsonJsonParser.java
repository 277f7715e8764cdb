/*
 * Parses a JSON string into the given class with Gson after rewriting null values; any exception
 * yields null and a toast.
 */
package com.torverix.community.http;

import com.google.gson.Gson;
import com.torverix.community.util.Util;

public class GsonJsonParser {
	public static <T> T parseStringToObject(String str, Class<T> clazz) {
		T obj = null;
		try {
			// Example: {"a":null,"picarr":null} becomes {"a":"","picarr":""}, then
			// {"a":"","picarr":[]}.
			String json = str.replaceAll("([:,\\[]\\s*)null(?=\\s*[,}\\]])", "$1\"\"").replace("\"picarr\":\"\"","\"picarr\":[]");
			Gson gson = new Gson();
			obj = gson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			Util.getInstance().showToast("数据解析错误");
		}
		return obj;
	}
}
