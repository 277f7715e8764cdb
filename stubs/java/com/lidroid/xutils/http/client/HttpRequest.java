// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.HttpRequest), written from this app's callers:
// only the HttpMethod enum is used.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
