/*
 * Lets a chain of wrapping streams be closed so that each finishes its own output, while the
 * stream underneath stays open for further writes; flush is still passed on.
 */
package com.garrovik.export;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes writes through to the wrapped stream but leaves it open on close.
 */
class NoCloseOutputStream extends OutputStream {
    OutputStream delegate;

    NoCloseOutputStream(OutputStream delegate) {
        this.delegate = delegate;
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() throws IOException {
        delegate.flush();
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        delegate.write(buffer);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        delegate.write(buffer, offset, count);
    }

    @Override
    public void write(int oneByte) throws IOException {
        delegate.write(oneByte);
    }
}
