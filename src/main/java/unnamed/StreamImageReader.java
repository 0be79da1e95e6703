package unnamed;

import java.io.InputStream;
import java.util.List;

/** An image's stream with the header parsers and array pool to read it with. */
public class StreamImageReader {
    public final InputStream stream;
    public final List parsers;
    public final BytePool arrayPool;

    public StreamImageReader(InputStream stream, List parsers, BytePool arrayPool) {
        this.stream = stream;
        this.parsers = parsers;
        this.arrayPool = arrayPool;
    }
}
