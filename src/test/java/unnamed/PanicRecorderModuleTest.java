package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import expo.modules.kotlin.ExpoRuntime;
import expo.modules.kotlin.exception.CodedException;
import expo.modules.panicrecorder.PanicRecorderService;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdtsExtractor.class)
public class PanicRecorderModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    final PanicRecorderModule module = new PanicRecorderModule();
    ExpoRuntime runtime;

    @Before
    public void start() throws Exception {
        runtime = PanicRecorderExample.start(module, TestWav.tone(folder.newFile(), 6000, 6000, 6000, 6000, 6000, 6000));
    }

    @After
    public void destroy() throws InterruptedException {
        PanicRecorderExample.destroy(module, runtime);
    }

    Object call(String name, Object... args) {
        return PanicRecorderExample.call(runtime, name, args);
    }

    void assertRejected(String code, String name, Object... args) {
        try {
            call(name, args);
            fail();
        } catch (CodedException e) {
            assertEquals(code, e.getCode());
        }
    }

    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void recordsSavesExportsAndStops() throws Exception {
        Map status = (Map) call("getStatus");
        assertTrue((Boolean) status.get("isRecording"));
        PanicRecorderServiceTest.await(() -> PanicRecorderService.recorder.samplesWritten >= 35);
        Map saved = (Map) call("savePanic");
        String id = (String) saved.get("id");
        assertTrue(runtime.getEvents().stream().anyMatch(e -> e.getFirst().equals("onSaved") && e.getSecond().equals(saved)));
        assertEquals(id, ((Map) ((List) call("listSaved")).get(0)).get("id"));
        List levels = (List) call("getLevels", id, 0, 2, 4);
        assertEquals(4, levels.size());
        assertTrue((Double) levels.get(0) > 0.5);

        assertEquals(true, call("renameSaved", id, "Reunião"));
        assertEquals("Reunião", ((Map) ((List) call("listSaved")).get(0)).get("name"));
        assertRejected("IllegalArgumentException", "renameSaved", id, "");
        assertRejected("IllegalArgumentException", "deleteSaved", "0_0");

        String shared = (String) call("shareSaved", id);
        Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Uri.parse(shared), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertTrue(shared.startsWith("content://expo.modules.panicrecorder.fileprovider/"));

        assertEquals(1000L, ((Map) call("exportAudio", id, 1, 2)).get("durationMs"));
        assertTrue(call("exportVideo", id, 0, 1, "Título", true, "square").toString().contains(".mp4"));
        assertTrue(runtime.getEvents().stream().anyMatch(e -> e.getFirst().equals("onExportProgress") && e.getSecond().get("progress").equals(1.0)));

        call("setDiscreet", true);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(RecorderNotifications.DISCREET_CHANNEL, notification.getChannelId());

        assertEquals(true, call("deleteSaved", id));
        assertTrue(((List) call("listSaved")).isEmpty());
        call("stop");
        assertFalse((Boolean) ((Map) call("getStatus")).get("isRecording"));
    }

    @Test
    public void cancelRejectsARunningExport() throws Exception {
        PanicRecorderServiceTest.await(() -> PanicRecorderService.recorder.samplesWritten >= 20);
        String id = (String) ((Map) call("savePanic")).get("id");
        CompletableFuture<Object> export = runtime.callAsync("exportVideo", id, 0, 2, null, true, "portrait");
        PanicRecorderServiceTest.await(() -> runtime.getEvents().stream().anyMatch(e -> e.getFirst().equals("onExportProgress")));
        call("cancelExport");
        try {
            export.join();
            fail();
        } catch (Exception e) {
            assertEquals("ERR_EXPORT_CANCELLED", ((CodedException) e.getCause()).getCode());
        }
    }

    @Test
    public void settingsDiagnosticsAndBattery() {
        assertEquals(Map.of("windowHours", 3, "discreet", false), call("setWindowHours", 3));
        assertEquals(3, ((Map) call("getSettings")).get("windowHours"));
        assertRejected("IllegalArgumentException", "setWindowHours", 0);

        call("openDiscreetNotificationSettings");
        assertEquals(RecorderNotifications.DISCREET_CHANNEL, nextActivity().getStringExtra(Settings.EXTRA_CHANNEL_ID));

        Map diagnostics = (Map) call("getDiagnostics");
        assertTrue((Boolean) diagnostics.get("isRecording"));
        assertTrue(((List) diagnostics.get("events")).toString().contains("microfone aberto"));

        assertEquals(false, call("isIgnoringBatteryOptimizations"));
        call("requestIgnoreBatteryOptimizations");
        Intent request = nextActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:expo.modules.panicrecorder", request.getDataString());
    }
}
