/*
 * Checked exception whose message is always "execution stopped" and which carries no cause.
 */
package com.company.product.services.core.progress;

public class ExecutionStoppedException extends Exception {
    public ExecutionStoppedException() {
        super("execution stopped");
    }
}
