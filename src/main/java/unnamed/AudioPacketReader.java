package unnamed;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/** Reads the audio packets of [startUs, endUs), timed from the clip's start. */
public class AudioPacketReader {
    public final MediaExtractor extractor;
    public final long startUs;
    public final long endUs;
    public final ByteBuffer buffer = ByteBuffer.allocateDirect(262144);
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public AudioPacketReader(MediaExtractor extractor, long startUs, long endUs) {
        this.extractor = extractor;
        this.startUs = startUs;
        this.endUs = endUs;
        extractor.seekTo(startUs, 0);
    }

    /** Reads the next packet into buffer and info; false after the last. */
    public boolean next() {
        while (true) {
            ((Buffer) buffer).clear();
            int size = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            extractor.advance();
            if (size < 0 || time >= endUs) {
                return false;
            }
            if (time >= startUs) {
                info.set(0, size, time - startUs, 1);
                return true;
            }
        }
    }
}
