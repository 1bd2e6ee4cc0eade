/*
 * Callers read through it exactly as through the delegate, with the same return values; isOpen and
 * close pass straight to the delegate.
 */
package com.company.product.utils.net;

import com.company.product.services.core.progress.ProgressListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * Reads through the delegate channel and reports the share of contentLength read so far to the listener.
 */
public class RbcWrapper implements ReadableByteChannel {
    private final long contentLength;
    private final ReadableByteChannel delegate;
    private final ProgressListener listener;
    private long readSoFar;

    public RbcWrapper(long contentLength, ReadableByteChannel delegate, ProgressListener listener) {
        this.contentLength = contentLength;
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        int n = delegate.read(dst);
        // Progress is skipped on end of stream (-1), on empty reads and when the length is unknown
        // or zero, which also avoids division by zero.
        if (n > 0 && contentLength > 0) {
            readSoFar += n;
            // High precision reports hundredths of a percent: 2500 of 10000 bytes read gives 2500,
            // otherwise 25.
            listener.report((int) (readSoFar * (listener.isHighPrecision() ? 10000 : 100) / contentLength));
        }
        return n;
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
