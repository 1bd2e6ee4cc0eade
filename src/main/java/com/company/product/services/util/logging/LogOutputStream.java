/*
 * write is synchronized because every caller shares one line buffer; each newline turns the
 * buffered bytes into one log event and empties the buffer.
 */
package com.company.product.services.util.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Logs each line written to it as one event of the given logger at the given level.
 */
public class LogOutputStream extends OutputStream {
    private final Logger logger;
    private final Level level;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public LogOutputStream(Logger logger, Level level) {
        this.logger = logger;
        this.level = level;
    }

    @Override
    public synchronized void write(int b) {
        if (b == '\n') {
            // Decoding only at the newline keeps multi-byte characters split across write calls
            // whole.
            String text = line.toString(Charset.defaultCharset());
            line.reset();
            // Dropping a trailing carriage return makes CRLF lines log like LF lines.
            logger.log(level, text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
        } else {
            line.write(b);
        }
    }
}
