// Stand-in for the device's media extractor under Robolectric (see README): a shadow of
// MediaExtractor that reads the ADTS file it is given, one sample per frame without its header.
// Frame n is timed n x 1024 samples at the header's rate; seekTo lands on the frame at or before
// the time. Named in @Config(shadows = ShadowAdtsExtractor.class).
package unnamed;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaExtractor.class)
public class ShadowAdtsExtractor {
    static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private byte[] data;
    /** Offset and length of each frame's payload. */
    private final List<int[]> frames = new ArrayList<>();
    private int rate;
    private int channels;
    private int index;

    @Implementation
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        data = Files.readAllBytes(Paths.get(uri.getPath()));
        for (int at = 0; at + 7 <= data.length; ) {
            int length = (data[at + 3] & 3) << 11 | (data[at + 4] & 0xff) << 3 | (data[at + 5] & 0xff) >> 5;
            frames.add(new int[]{at + 7, length - 7});
            at += length;
        }
        if (data.length >= 7) {
            rate = RATES[data[2] >> 2 & 15];
            channels = (data[2] & 1) << 2 | (data[3] & 0xff) >> 6;
        }
    }

    @Implementation
    protected int getTrackCount() {
        return frames.isEmpty() ? 0 : 1;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int track) {
        return MediaFormat.createAudioFormat("audio/mp4a-latm", rate, channels);
    }

    @Implementation
    protected void selectTrack(int track) {
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        index = (int) Math.max(0, Math.min(frames.size(), timeUs * rate / 1024 / 1000000));
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (index >= frames.size()) {
            return -1;
        }
        int[] frame = frames.get(index);
        buffer.position(offset);
        buffer.put(data, frame[0], frame[1]);
        buffer.position(offset);
        buffer.limit(offset + frame[1]);
        return frame[1];
    }

    @Implementation
    protected long getSampleTime() {
        return index < frames.size() ? index * 1024L * 1000000L / rate : -1;
    }

    @Implementation
    protected boolean advance() {
        return ++index < frames.size();
    }

    @Implementation
    protected void release() {
    }
}
