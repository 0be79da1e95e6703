package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * Passes reads to source; an IOException is kept in error and the read ends the stream, so a
 * decoder sees a short stream and its caller sees the error afterwards.
 */
public class CatchingStream extends InputStream {
    public static final ArrayDeque pool = new ArrayDeque();
    public InputStream source;
    public IOException error;

    @Override
    public int read() {
        try {
            return source.read();
        } catch (IOException e) {
            error = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        try {
            return source.read(buffer, offset, length);
        } catch (IOException e) {
            error = e;
            return -1;
        }
    }
}
