package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Surface;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdtsExtractor.class)
public class MediaClipExporterTest {
    /** A recording of 4 s of tone, made once for the class. */
    static File wav;
    static Uri recording;
    final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());

    @Before
    public void record() throws Exception {
        if (recording == null) {
            wav = TestWav.tone(File.createTempFile("clip", ".wav"), 3000, 6000, 9000, 12000);
            DeviceStandIns.install(wav);
            PanicRecorder recorder = new PanicRecorder(context, Files.createTempDirectory("clip").toFile(), () -> { }, () -> { });
            recorder.running = true;
            Thread thread = new Thread(() -> {
                try {
                    recorder.record();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            thread.start();
            PanicRecorderServiceTest.await(() -> recorder.samplesWritten >= 60);
            recorder.running = false;
            thread.join();
            recording = Uri.fromFile(new File(recorder.outputDir, "seg_" + recorder.startTime + ".aac"));
        }
        DeviceStandIns.install(wav);
    }

    @Test
    public void audioClipHoldsExactlyTheRangesPackets() throws Exception {
        Map result = MediaClipExporter.exportAudioClip(context, recording, 1000, 3000, 0);
        File file = new File(MediaClipExporter.getExportDirectory(context), (String) result.get("file"));
        // Frames 16 to 46 start in [1 s, 3 s); the copying codecs made them the WAV's own samples.
        byte[] pcm = Files.readAllBytes(wav.toPath());
        assertArrayEquals(Arrays.copyOfRange(pcm, 44 + 16 * 2048, 44 + 47 * 2048), Files.readAllBytes(file.toPath()));
        assertEquals(31L * 2048, result.get("bytes"));
        assertEquals(2000L, result.get("durationMs"));
    }

    @Test
    public void decodingKeepsTheDecodersOwnRate() throws Exception {
        // Like HE-AAC, this decoder reports twice the container's rate and gives each sample twice.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 16384, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                while (in.remaining() >= 2) {
                    short sample = in.getShort();
                    out.putShort(sample).putShort(sample);
                }
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                format.setInteger("sample-rate", format.getInteger("sample-rate") * 2);
            }
        }));
        AudioSamples decoded = MediaClipExporter.decodeSamples(context, recording, 1000000, 2000000);
        ShortBuffer pcm = DeviceStandIns.wavData(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] expected = new short[32000];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = pcm.get(16000 + i / 2);
        }
        assertEquals(32000, decoded.rate);
        assertArrayEquals(expected, decoded.samples);
    }

    @Test
    public void emptyAndMissingRanges() throws Exception {
        assertNull(MediaClipExporter.exportAudioClip(context, recording, 3000, 3000, 0));
        try {
            MediaClipExporter.exportAudioClip(context, recording, 60000, 61000, 0);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Nada de \u00e1udio nesse trecho.", e.getMessage());
        }
        assertEquals(0, MediaClipExporter.getExportDirectory(context).list().length);
    }

    @Test
    public void videoClipReportsProgressAndWritesAFile() throws Exception {
        List<Double> progress = new ArrayList<>();
        Map result = MediaClipExporter.exportVideoClip(context, recording, 1000, 2000, 0, "Título", true, "hoje", progress::add);
        assertEquals(0.05, progress.get(0), 0);
        assertEquals(1.0, progress.get(progress.size() - 1), 0);
        assertTrue((Long) result.get("bytes") > 0);
    }

    @Test
    public void cancellingEndsTheExportAndDeletesItsFile() throws Exception {
        try {
            MediaClipExporter.exportVideoClip(context, recording, 0, 2000, 0, null, false, "hoje", p -> MediaClipExporter.cancelled = true);
            fail();
        } catch (CancelException expected) {
            assertEquals(0, MediaClipExporter.getExportDirectory(context).list().length);
        }
    }

    @Test
    public void framesDrawTheWaveform() {
        short[] loud = new short[16000];
        Arrays.fill(loud, (short) 20000);
        VideoFrameSource overLoud = new VideoFrameSource(context, 720, true, "t", "s", 0, 1000, new AudioSamples(16000, loud));
        VideoFrameSource overSilence = new VideoFrameSource(context, 720, true, "t", "s", 0, 1000, new AudioSamples(16000, new short[16000]));
        overLoud.renderFrame(5);
        overSilence.renderFrame(5);
        assertFalse(Arrays.equals(overLoud.yPlane, overSilence.yPlane));
    }

    @Test
    public void exportDirectoryDropsFilesOlderThanADay() throws Exception {
        File old = new File(MediaClipExporter.getExportDirectory(context), "old.m4a");
        File fresh = new File(MediaClipExporter.getExportDirectory(context), "fresh.m4a");
        old.createNewFile();
        fresh.createNewFile();
        old.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        MediaClipExporter.getExportDirectory(context);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }
}
