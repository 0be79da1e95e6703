package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanicRecorderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Context context = RuntimeEnvironment.getApplication();
    final AtomicInteger muteChanges = new AtomicInteger();
    PanicRecorder recorder;
    Thread thread;

    /** Records, as the service does, what the microphone hears: a second of tone per amplitude. */
    void record(int... amplitudes) throws Exception {
        DeviceStandIns.install(TestWav.tone(folder.newFile(), amplitudes));
        recorder = new PanicRecorder(context, folder.newFolder(), () -> { }, muteChanges::incrementAndGet);
        recorder.running = true;
        thread = new Thread(() -> {
            try {
                recorder.record();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
    }

    /** Waits until the recorder has encoded the given number of frames (64 ms each). */
    void awaitFrames(long frames) throws InterruptedException {
        for (int i = 0; i < 100 && recorder.samplesWritten < frames; i++) {
            Thread.sleep(100);
        }
    }

    void stop() throws InterruptedException {
        recorder.running = false;
        thread.join();
    }

    String[] names() {
        String[] names = recorder.outputDir.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void writesAdtsFramesAndOneLevelPerWindow() throws Exception {
        record(12000, 300);
        awaitFrames(33);
        stop();
        String base = "seg_" + recorder.startTime;
        assertArrayEquals(new String[]{base + ".aac", base + ".lv2"}, names());
        byte[] aac = Files.readAllBytes(new File(recorder.outputDir, base + ".aac").toPath());
        int frames = 0;
        for (int at = 0; at < aac.length; frames++) {
            assertArrayEquals(new byte[]{-1, -15, 0x60}, Arrays.copyOfRange(aac, at, at + 3));
            int length = (aac[at + 3] & 3) << 11 | (aac[at + 4] & 0xff) << 3 | (aac[at + 5] & 0xff) >> 5;
            // The copying codec's frame is one read of 2048 bytes.
            assertEquals(2048 + 7, length);
            at += length;
        }
        assertTrue(frames >= 31);
        byte[] levels = Files.readAllBytes(new File(recorder.outputDir, base + ".lv2").toPath());
        assertTrue(levels.length >= frames * 1024 / 4000 && levels.length <= (frames + 1) * 1024 / 4000);
        for (int loud = 0; loud < 4; loud++) {
            for (int quiet = 4; quiet < 8; quiet++) {
                assertTrue((levels[loud] & 0xff) > (levels[quiet] & 0xff) && levels[quiet] != 0);
            }
        }
    }

    @Test
    public void stopLatchRotatesToASegmentNamedByTheAudioSoFar() throws Exception {
        record(12000, 12000, 12000);
        awaitFrames(10);
        CountDownLatch latch = new CountDownLatch(1);
        recorder.stopLatch = latch;
        assertTrue(latch.await(2, TimeUnit.SECONDS));
        long next = recorder.startTime + recorder.segmentStartSamples * 64;
        awaitFrames(recorder.segmentStartSamples + 2);
        stop();
        assertArrayEquals(new String[]{"seg_" + recorder.startTime + ".aac", "seg_" + recorder.startTime + ".lv2",
                "seg_" + next + ".aac", "seg_" + next + ".lv2"}, names());
    }

    @Test
    public void zerosAreReportedMuteAndALongSilenceEndsTheRecording() throws Exception {
        record(0);
        for (int i = 0; i < 40 && muteChanges.get() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, muteChanges.get());
        assertTrue(new String(Files.readAllBytes(EventLog.file(context).toPath())).contains("microfone mudo (\u00e1udio zerado)"));
        recorder.silenceStartMillis = System.currentTimeMillis() - 10000;
        thread.join(3000);
        assertFalse(thread.isAlive());
        assertTrue(recorder.silenceMessage.startsWith("sil\u00eancio desde "));
    }

    @Test
    public void anEmptySegmentIsDeletedWithItsLevels() throws Exception {
        recorder = new PanicRecorder(context, folder.getRoot(), () -> { }, () -> { });
        recorder.openSegment();
        assertEquals(2, names().length);
        recorder.closeSegment();
        assertEquals(0, names().length);
    }
}
