/*
 * Checked exception wrapping a cause; its message is the cause's toString.
 */
package com.company.product.utils.net;

public class HttpUtilsException extends Exception {
    public HttpUtilsException(Throwable cause) {
        super(cause);
    }
}
