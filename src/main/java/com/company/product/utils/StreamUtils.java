/*
 * Stream helpers: class-path lookup through this class's loader, and a buffered copy that checks
 * an optional StopListener before each read.
 */
package com.company.product.utils;

import com.company.product.services.core.annotations.N;
import com.company.product.services.core.progress.StopListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * @return the class-path resource, or null when there is none
     */
    public static InputStream getResourceAsStream(String path) {
        return StreamUtils.class.getClassLoader().getResourceAsStream(path);
    }

    public static void copyStream(InputStream in, OutputStream out, @N StopListener stopListener) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while (true) {
            // Checked before every read, so a stop takes effect between chunks and surfaces as an
            // IOException with message "stopped".
            if (stopListener != null && stopListener.isStopped()) {
                throw new IOException("stopped");
            }
            // End of stream returns without flushing or closing either stream; both stay the
            // caller's to close.
            if ((len = in.read(buffer)) < 0) {
                return;
            }
            out.write(buffer, 0, len);
        }
    }
}
