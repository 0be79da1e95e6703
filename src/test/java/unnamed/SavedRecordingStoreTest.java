package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import expo.modules.panicrecorder.PanicRecorderService;
import expo.modules.panicrecorder.PanicTileService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedRecordingStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    final long now = System.currentTimeMillis();

    /** A segment of the given number of ADTS frames (10 bytes of payload each) and its levels. */
    byte[] segment(long start, int frames, int fill) throws Exception {
        ByteArrayOutputStream aac = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            aac.write(new byte[]{-1, -15, 0x60, 0x40, 2, 0x3f, -4});
            aac.write(new byte[]{(byte) fill, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        File dir = PanicRecorderService.segmentDir(app);
        Files.write(new File(dir, "seg_" + start + ".aac").toPath(), aac.toByteArray());
        Files.write(new File(dir, "seg_" + start + ".lv2").toPath(), new byte[]{(byte) fill});
        return aac.toByteArray();
    }

    @After
    public void stop() throws InterruptedException {
        PanicRecorderService.stopCapture();
        PanicRecorderService.recorder = null;
    }

    @Test
    public void joinsTheWindowsSegmentsInOrder() throws Exception {
        segment(now - 5 * 3600000L, 1, 9);
        byte[] first = segment(now - 3600000L, 2, 1);
        byte[] second = segment(now - 60000L, 3, 2);
        Map<String, Object> saved = SavedRecordingStore.saveWindow(app);
        assertEquals(now - 3600000L, saved.get("fromMs"));
        assertEquals(now - 60000L + 3 * 64, saved.get("toMs"));
        File audio = SavedRecordingStore.audioFile(app, (String) saved.get("id"));
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(first);
        joined.write(second);
        assertArrayEquals(joined.toByteArray(), Files.readAllBytes(audio.toPath()));
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(audio.getParent(), saved.get("id") + ".lv2").toPath()));
    }

    @Test
    public void aSaveWhileRecordingRotatesFirst() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DeviceStandIns.install(TestWav.tone(folder.newFile(), 9000, 9000));
        Robolectric.buildService(PanicRecorderService.class, new Intent(PanicRecorderService.ACTION_REFRESH)).create().startCommand(0, 1);
        PanicRecorder recorder = PanicRecorderService.recorder;
        PanicRecorderServiceTest.await(() -> recorder.samplesWritten >= 8);
        long requested = recorder.samplesWritten;
        Map<String, Object> saved = SavedRecordingStore.saveWindow(app);
        long frames = SavedRecordingStore.durationMs(Files.readAllBytes(SavedRecordingStore.audioFile(app, (String) saved.get("id")).toPath())) / 64;
        assertTrue(frames >= requested);
        assertEquals(recorder.startTime, saved.get("fromMs"));
    }

    @Test
    public void listsRenamedAndForgetsDeleted() throws Exception {
        segment(now - 60000L, 1, 1);
        String id = (String) SavedRecordingStore.saveWindow(app).get("id");
        assertTrue(SavedRecordingStore.rename(app, id, "Reunião"));
        List<Map<String, Object>> list = SavedRecordingStore.listSavedSegments(app);
        assertEquals("Reunião", list.get(0).get("name"));
        assertEquals(17L, list.get(0).get("bytes"));
        assertTrue(SavedRecordingStore.delete(app, id));
        assertTrue(SavedRecordingStore.listSavedSegments(app).isEmpty());
        assertFalse(SavedRecordingStore.rename(app, id, "x"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anEmptyNameIsRefused() {
        SavedRecordingStore.rename(app, "1_2", " ");
    }

    @Test(expected = IllegalStateException.class)
    public void aSaveWithNothingRecordedFails() throws Exception {
        SavedRecordingStore.saveWindow(app);
    }

    @Test
    public void aTileTapSaves() throws Exception {
        segment(now - 60000L, 1, 1);
        Robolectric.buildService(PanicTileService.class).create().get().onClick();
        PanicRecorderServiceTest.await(() -> SavedRecordingStore.listSavedSegments(app).size() == 1);
    }
}
