package com.company.product.services.core.progress;

/**
 * Writes current progress into persistent storage for later user request.
 */
public interface ProgressWriter {
    void persist(int progress);
}
