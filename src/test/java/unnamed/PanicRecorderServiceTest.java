package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import expo.modules.panicrecorder.PanicRecorderService;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanicRecorderServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();

    PanicRecorderService refresh(int... amplitudes) throws Exception {
        DeviceStandIns.install(TestWav.tone(folder.newFile(), amplitudes));
        return Robolectric.buildService(PanicRecorderService.class, new Intent(PanicRecorderService.ACTION_REFRESH))
                .create().startCommand(0, 1).get();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void stop() throws InterruptedException {
        PanicRecorderService.stopCapture();
        PanicRecorderService.recorder = null;
    }

    @Test
    public void refreshRecordsRotationTrimsAndStopEnds() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PanicRecorderService service = refresh(9000);
        PanicRecorder recorder = PanicRecorderService.recorder;
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        File dir = PanicRecorderService.segmentDir(app);
        await(() -> new File(dir, "seg_" + recorder.startTime + ".aac").length() > 0);

        long now = System.currentTimeMillis();
        for (long start : new long[]{now - 4 * 3600000L, now - 3 * 3600000L, now - 3600000L}) {
            new File(dir, "seg_" + start + ".aac").createNewFile();
        }
        recorder.rotationCallback.invoke();
        // The window is the last 2 h: the first old segment ends at the second's start, before it.
        assertFalse(new File(dir, "seg_" + (now - 4 * 3600000L) + ".aac").exists());
        assertTrue(new File(dir, "seg_" + (now - 3 * 3600000L) + ".aac").exists());

        PanicRecorderService.stopCapture();
        assertFalse(recorder.recordingThread.isAlive());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void nothingRecordsWithoutTheMicrophonePermission() throws Exception {
        refresh(9000);
        assertNull(PanicRecorderService.recorder);
    }

    @Test
    public void aSilenceStopIsFollowedByANewRecording() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        refresh(0);
        PanicRecorder recorder = PanicRecorderService.recorder;
        await(() -> recorder.silenceStartMillis != null);
        recorder.silenceStartMillis = System.currentTimeMillis() - 10000;
        await(() -> recorder.silenceRetries == 1);
        assertTrue(recorder.running && recorder.recordingThread.isAlive());
        assertTrue(new String(Files.readAllBytes(EventLog.file(app).toPath())).contains("sil\u00eancio desde"));
    }
}
