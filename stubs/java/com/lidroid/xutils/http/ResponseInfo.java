// Stand-in for xUtils 2 (com.lidroid.xutils.http.ResponseInfo), written from this app's callers.
package com.lidroid.xutils.http;

/**
 * Carries only the body. The xUtils class also gives the status code and headers.
 */
public final class ResponseInfo<T> {
    /** The response body, decoded with the HttpUtils response charset. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
