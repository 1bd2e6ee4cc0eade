/*
 * Routes System.out, System.err and named loggers through a Log4j configuration and checks the
 * captured file line by line. The test saves and restores the JVM streams because setup replaces
 * them.
 */
package com.company.product.services.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractLoggingServiceTest {
    /**
     * Subclass used only to reach the inherited setupLog4j with the test configuration and the
     * logger names for the two system streams.
     */
    static class AppLoggingService extends AbstractLoggingService {
        static void setup() {
            setupLog4j("logging/log4j2-capture.xml", "app.out", "app.err");
        }
    }

    @Test
    void systemStreamsAndLoggersGoThroughTheConfiguration(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("app.log");
        // The log path is passed in a system property, which has to be in place before setup loads
        // the configuration.
        System.setProperty("capture.log", log.toString());
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            AppLoggingService.setup();
            System.out.println("to out");
            System.err.print("to err\r\n");
            new AppLoggingService().getLogger(AbstractLoggingServiceTest.class).warn("by class");
            AbstractLoggingService.getLoggerByName("app.named").info("by name");
            // Logged below the root level, so it must not appear among the expected lines.
            new AppLoggingService().getLogger("app.debug").debug("below the root level");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }

        // Each line is the logger name, the level and the message; the trailing carriage return
        // and line feed written to err leave no blank line.
        assertEquals(List.of("app.out INFO to out", "app.err ERROR to err",
                        AbstractLoggingServiceTest.class.getName() + " WARN by class", "app.named INFO by name"),
                Files.readAllLines(log));
    }
}
