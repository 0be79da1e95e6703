package unnamed;

import java.io.BufferedInputStream;
import java.io.InputStream;

/** A buffered stream whose buffer comes from a BytePool; release() gives it back. */
public class RecyclableStream extends BufferedInputStream {
    public final BytePool pool;

    public RecyclableStream(InputStream in, BytePool pool) {
        super(in, 1);
        this.pool = pool;
        this.buf = pool.get(65536);
    }

    public synchronized void release() {
        if (buf != null) {
            pool.put(buf);
            buf = null;
        }
    }
}
