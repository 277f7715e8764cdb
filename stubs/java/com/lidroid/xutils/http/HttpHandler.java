// Stand-in for xUtils 2 (com.lidroid.xutils.http.HttpHandler), written from this app's callers:
// only the return type of HttpUtils.send, which the app ignores.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
