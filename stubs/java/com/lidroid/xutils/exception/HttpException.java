// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException), written from this app's callers.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    /** A response with the non-2xx status {@code exceptionCode}. */
    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    /** A request that failed before a response arrived. */
    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    /** The HTTP status, or 0 when there was no response. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
