package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Writes the 16 kHz mono 16-bit WAV files that the microphone stand-in hears. */
final class TestWav {
    /** One second of a 440 Hz tone per amplitude given (0 gives zeros). */
    static File tone(File file, int... amplitudes) throws IOException {
        int samples = amplitudes.length * 16000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.putInt(0x46464952).putInt(36 + samples * 2).putInt(0x45564157) // RIFF, WAVE
                .putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 1) // fmt, PCM, mono
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .putInt(0x61746164).putInt(samples * 2); // data
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (amplitudes[i / 16000] * Math.sin(2 * Math.PI * 440 * i / 16000.0)));
        }
        Files.write(file.toPath(), wav.array());
        return file;
    }
}
