/*
 * Sets up Log4j from a classpath resource and hands out SLF4J loggers. setupLog4j sets system
 * properties first and then calls Configurator.reconfigure; it can also route System.out and
 * System.err through Log4j loggers.
 */
package com.company.product.services.util.logging;

import com.company.product.services.core.annotations.N;

import java.io.PrintStream;
import java.net.URL;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLoggingService implements LoggingService {
    protected static void setupLog4j(String configPath, @N String soutLoggerName, @N String serrLoggerName) {
        // getResource returns null when configPath is not found by the context class loader, and
        // the next line then throws NullPointerException.
        URL url = Thread.currentThread().getContextClassLoader().getResource(configPath);
        System.setProperty("log4j.configurationFile", url.toExternalForm());
        System.setProperty("org.jboss.logging.provider", "slf4j");
        System.setProperty("log4j2.disable.jmx", "true");
        Configurator.reconfigure();
        // Redirected output is logged at INFO for System.out and at ERROR for System.err, and each
        // PrintStream is created with autoflush on.
        if (soutLoggerName != null) {
            // Redirect System.out to the given logger
            System.setOut(new PrintStream(new LogOutputStream(LogManager.getLogger(soutLoggerName),  Level.INFO), true));
        }
        if (serrLoggerName != null) {
            // Redirect System.err to the given logger
            System.setErr(new PrintStream(new LogOutputStream(LogManager.getLogger(serrLoggerName),  Level.ERROR), true));
        }
    }

    @Override
    public Logger getLogger(Class clazz) {
        return LoggerFactory.getLogger(clazz);
    }

    @Override
    public Logger getLogger(String name) {
        return LoggerFactory.getLogger(name);
    }

    /**
     * A static form of getLogger(String) for code that has no LoggingService instance.
     */
    public static Logger getLoggerByName(String name) {
        return LoggerFactory.getLogger(name);
    }

}
