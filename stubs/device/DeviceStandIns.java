// Stand-ins for the device's microphone and codecs under Robolectric (see README). The microphone
// hears a WAV file (16 kHz, mono, 16-bit) at real-time pace, then silence. The AAC encoder and
// decoder (audio/mp4a-latm) and the H.264 encoder (video/avc) copy their input to their output, so
// a recording's "AAC frames" are its PCM and decode back to it.
package unnamed;


import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

public final class DeviceStandIns {
    /** A YUV 4:2:0 frame of 720 x 1280. */
    static final int LARGEST_FRAME = 720 * 1280 * 3 / 2;

    public static void install(File wav) throws IOException {
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(LARGEST_FRAME, LARGEST_FRAME, copy));
        ByteBuffer pcm = wavData(Files.readAllBytes(wav.toPath()));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long started;
            long bytesRead;

            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                if (started == 0) {
                    started = System.currentTimeMillis();
                }
                bytesRead += size;
                // 32 bytes per ms at 16 kHz, 16-bit mono.
                long due = started + bytesRead / 32;
                for (long now; (now = System.currentTimeMillis()) < due; ) {
                    try {
                        Thread.sleep(due - now);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                int n = Math.min(size, pcm.remaining());
                pcm.get(audioData, offset, n);
                Arrays.fill(audioData, offset + n, offset + size, (byte) 0);
                return size;
            }
        });
    }

    /** The samples of a RIFF WAV file: the bytes of its data chunk. */
    static ByteBuffer wavData(byte[] wav) {
        ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(12);
        while (buffer.remaining() >= 8) {
            int id = buffer.getInt();
            int length = buffer.getInt();
            if (id == 0x61746164) { // "data"
                buffer.limit(Math.min(wav.length, buffer.position() + length));
                return buffer.slice();
            }
            buffer.position(buffer.position() + length + (length & 1));
        }
        throw new IllegalArgumentException("WAV sem bloco de dados");
    }
}
