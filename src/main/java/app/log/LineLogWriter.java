/*
 * Collects characters written through the Writer API and emits each finished line as one debug log
 * entry under a fixed tag.
 */
package app.log;

import android.util.Log;

import java.io.Writer;

/**
 * A java.io.Writer which holds writes until line breaks and writes them
 * out using Log.d().
 */
@Deprecated
public final class LineLogWriter extends Writer {
    public final StringBuilder buffer = new StringBuilder(128);
    public final String tag;

    public LineLogWriter() {
        this.tag = "FragmentManager";
    }

    public final void flushBuffer() {
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public final void close() {
        flushBuffer();
    }

    @Override
    public final void flush() {
        flushBuffer();
    }

    @Override
    public final void write(char[] cbuf, int off, int len) {
        // The newline itself is dropped, and an empty line logs nothing because flushBuffer skips
        // an empty buffer. Text after the last newline waits for flush or close.
        for (int i = 0; i < len; i++) {
            char c = cbuf[off + i];
            if (c == '\n') {
                flushBuffer();
            } else {
                buffer.append(c);
            }
        }
    }

}
