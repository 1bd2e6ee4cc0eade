/*
 * Single-method callback; stop takes any number of reason strings, including none.
 */
package com.company.product.services.core.progress;

public interface StopCallback {
    void stop(String... reasons);
}
