package unnamed;

import java.io.IOException;

/** Callbacks of a stream decode; a read error kept by the CatchingStream fails it. */
public class StreamCallbacks {
    public final RecyclableStream stream;
    public final CatchingStream catchingStream;

    public StreamCallbacks(RecyclableStream stream, CatchingStream catchingStream) {
        this.stream = stream;
        this.catchingStream = catchingStream;
    }

    public void onDecodeComplete() throws IOException {
        if (catchingStream.error != null) {
            throw catchingStream.error;
        }
    }
}
