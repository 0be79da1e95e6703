package unnamed;

import java.io.IOException;

/** Kind 4: callbacks of a stream decode; a read error kept by the CatchingStream fails it. */
public class StreamCallbacks {
    public final RecyclableStream stream;
    public final CatchingStream catchingStream;
    public final int kind;
    public final boolean flag;

    public StreamCallbacks(RecyclableStream stream, CatchingStream catchingStream, int kind, boolean flag) {
        this.stream = stream;
        this.catchingStream = catchingStream;
        this.kind = kind;
        this.flag = flag;
    }

    public void onDecodeComplete() throws IOException {
        if (catchingStream.error != null) {
            throw catchingStream.error;
        }
    }
}
