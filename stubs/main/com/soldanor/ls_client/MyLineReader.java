/* Stand-in for the streaming client com.soldanor.ls_client (not served): written from its callers in this tree. */
package com.soldanor.ls_client;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Reads the lines of a server answer or stream, counting the bytes read when built on a stream.
 */
class MyLineReader {
    private final BufferedReader reader;
    private final CountingInputStream counter;

    MyLineReader(InputStream in, int initialCapacity) {
        counter = new CountingInputStream(in);
        reader = new BufferedReader(new InputStreamReader(counter, Charset.forName("UTF-8")), initialCapacity);
    }

    MyLineReader(InputStreamReader in, int initialCapacity) {
        counter = null;
        reader = new BufferedReader(in, initialCapacity);
    }

    /** The next line without its end, or null at the end of the answer. */
    String readLine() throws PushConnException {
        try {
            return reader.readLine();
        } catch (IOException e) {
            throw new PushConnException("Error reading from the server", e);
        }
    }

    long getReadBytes() {
        return counter != null ? counter.count : 0;
    }

    void close() throws Throwable {
        reader.close();
    }

    private static final class CountingInputStream extends FilterInputStream {
        volatile long count;

        CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                count++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                count += n;
            }
            return n;
        }
    }
}
