/*
 * Contract for code that polls whether work has been stopped, or registers a callback to run on a
 * stop.
 */
package com.company.product.services.core.progress;

public interface StopListener {
    boolean isStopped();

    void addCallback(StopCallback stopCallback);
}
