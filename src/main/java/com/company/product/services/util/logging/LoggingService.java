/*
 * Hands out SLF4J loggers, looked up either by class or by name.
 */
package com.company.product.services.util.logging;

import org.slf4j.Logger;

public interface LoggingService {
    Logger getLogger(Class clazz);

    Logger getLogger(String name);
}
