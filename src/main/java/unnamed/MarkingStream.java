package unnamed;

import java.io.BufferedInputStream;
import java.io.InputStream;

/** A stream that supports mark and reset, so a decoder can read the header twice. */
public class MarkingStream extends BufferedInputStream {
    public MarkingStream(InputStream in) {
        super(in);
    }
}
