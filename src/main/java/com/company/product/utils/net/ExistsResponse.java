/*
 * Result of an existence check, built either from a completed response or from a failure.
 */
package com.company.product.utils.net;

import java.net.URL;

import lombok.Getter;

@Getter
public class ExistsResponse {
    private final boolean exists;
    private final long contentLength;
    private final URL url;
    private final int responseCode;
    private final String responseMessage;
    private final Exception exception;

    /**
     * exception is null in this form, which tells it apart from the failure form.
     */
    public ExistsResponse(boolean exists, long contentLength, URL url, int responseCode, String responseMessage) {
        this.exists = exists;
        this.contentLength = contentLength;
        this.url = url;
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.exception = null;
    }

    /**
     * In the failure form contentLength and responseCode are -1 and url and message null, so
     * callers check exception before reading them.
     */
    public ExistsResponse(boolean exists, Exception exception) {
        this.exists = exists;
        this.contentLength = -1;
        this.url = null;
        this.responseCode = -1;
        this.responseMessage = null;
        this.exception = exception;
    }
}
