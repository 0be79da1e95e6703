package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kotlin.Promise;
import expo.modules.panicrecorder.PanicRecorderService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Does the work of each PanicRecorderModule call, settling the promises it is handed. */
public final class PanicRecorderModuleHelper {
    public final PanicRecorderModule module;

    public PanicRecorderModuleHelper(PanicRecorderModule module) {
        this.module = module;
        // Status changes of the service go out as onStatusChanged while this module's context lives.
        PanicRecorderService.statusListeners.add(new Runnable() {
            @Override
            public void run() {
                try {
                    module.sendEvent("onStatusChanged", getStatus(module.requireReactContext()));
                } catch (Exception e) {
                    PanicRecorderService.statusListeners.remove(this);
                }
            }
        });
    }

    public Map<String, Object> getStatus(ReactApplicationContext context) {
        RecorderNotifications.remember(context);
        PanicRecorder recorder = PanicRecorderService.recorder;
        boolean recording = PanicRecorderService.isRecording();
        long[] starts = PanicRecorderService.segmentStarts(PanicRecorderService.segmentDir(context));
        int hours = RecorderSettings.windowHours(context);
        Map<String, Object> status = new HashMap<>();
        status.put("isRecording", recording);
        status.put("since", recording ? recorder.startTime : null);
        status.put("muted", recording && (recorder.systemMuted || recorder.silenceStartMillis != null));
        status.put("silenceSince", recording ? recorder.silenceStartMillis : null);
        status.put("lastError", recorder == null ? null : recorder.errorMessage);
        status.put("bufferedMs", starts.length == 0 ? 0L : Math.min(System.currentTimeMillis() - starts[0], hours * 3600000L));
        status.put("windowHours", hours);
        status.put("discreet", RecorderSettings.discreet(context));
        return status;
    }

    public void stopContinuousCaptureIfRecording(ReactApplicationContext context) throws InterruptedException {
        if (PanicRecorderService.isRecording()) {
            PanicRecorderService.stopCapture();
            PanicPowerSaveMonitor.updateRegistration(context);
        }
    }

    public Map<String, Object> getDiagnostics(ReactApplicationContext context) {
        File[] segments = PanicRecorderService.segmentDir(context).listFiles();
        long bytes = 0;
        for (File segment : segments) {
            bytes += segment.length();
        }
        Map<String, Object> diagnostics = new HashMap<>();
        diagnostics.put("events", EventLog.lastLines(context, 50));
        diagnostics.put("isRecording", PanicRecorderService.isRecording());
        diagnostics.put("segmentCount", PanicRecorderService.segmentStarts(PanicRecorderService.segmentDir(context)).length);
        diagnostics.put("segmentBytes", bytes);
        diagnostics.put("notificationsEnabled", RecorderNotifications.areAppNotificationsEnabled());
        diagnostics.put("powerSaveMode", context.getSystemService(PowerManager.class).isPowerSaveMode());
        diagnostics.put("ignoringBatteryOptimizations", isIgnoringBatteryOptimizations(context));
        return diagnostics;
    }

    public void savePanic(ReactApplicationContext context, Promise promise) {
        try {
            Map<String, Object> saved = SavedRecordingStore.saveWindow(context);
            module.sendEvent("onSaved", saved);
            promise.resolve(saved);
        } catch (Exception e) {
            promise.reject("ERR_SAVE", e instanceof IllegalStateException ? e.getMessage() : "Não foi possível salvar a gravação.", e);
        }
    }

    public Map<String, Object> getSettings(ReactApplicationContext context) {
        Map<String, Object> settings = new HashMap<>();
        settings.put("windowHours", RecorderSettings.windowHours(context));
        settings.put("discreet", RecorderSettings.discreet(context));
        return settings;
    }

    public Map<String, Object> setWindowHours(ReactApplicationContext context, int hours) {
        if (hours < 1) {
            throw new IllegalArgumentException("A janela precisa ter pelo menos 1 hora.");
        }
        RecorderSettings.prefs(context).edit().putInt(RecorderSettings.WINDOW_HOURS, hours).commit();
        return getSettings(context);
    }

    public Map<String, Object> setDiscreet(ReactApplicationContext context, boolean discreet) {
        RecorderSettings.prefs(context).edit().putBoolean(RecorderSettings.DISCREET, discreet).commit();
        if (PanicRecorderService.isRecording()) {
            RecorderNotifications.refresh(context, PanicRecorderService.recorder);
        }
        return getSettings(context);
    }

    public void openDiscreetNotificationSettings(ReactApplicationContext context) {
        context.startActivity(new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .putExtra(Settings.EXTRA_CHANNEL_ID, RecorderNotifications.DISCREET_CHANNEL)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static File savedFile(Context context, String id) {
        File file = SavedRecordingStore.audioFile(context, id);
        if (!file.exists()) {
            throw new IllegalArgumentException("Gravação não encontrada.");
        }
        return file;
    }

    public boolean deleteSaved(ReactApplicationContext context, String id) {
        savedFile(context, id);
        return SavedRecordingStore.delete(context, id);
    }

    public boolean renameSaved(ReactApplicationContext context, String id, String name) {
        savedFile(context, id);
        return SavedRecordingStore.rename(context, id, name);
    }

    public String shareSaved(ReactApplicationContext context, String id) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", savedFile(context, id));
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/aac").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(send, "Compartilhar gravação").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return uri.toString();
    }

    /** From the saved .lv2 (one byte per 250 ms), the loudest level of each bucket, 0 to 1. */
    public List<Double> getLevels(ReactApplicationContext context, String id, double startSec, double endSec, int buckets) throws IOException {
        File file = savedFile(context, id);
        byte[] levels = Files.readAllBytes(new File(file.getParent(), id + ".lv2").toPath());
        int from = (int) Math.max(0, startSec * 4);
        int to = (int) Math.min(levels.length, endSec * 4);
        List<Double> values = new ArrayList<>();
        for (int b = 0; b < buckets; b++) {
            int max = 0;
            for (int i = from + (to - from) * b / buckets; i < from + (to - from) * (b + 1) / buckets; i++) {
                max = Math.max(max, levels[i] & 0xff);
            }
            values.add(max / 255.0);
        }
        return values;
    }

    public void exportAudio(ReactApplicationContext context, String id, double startSec, double endSec, Promise promise) {
        export(promise, () -> MediaClipExporter.exportAudioClip(context, Uri.fromFile(savedFile(context, id)),
                (long) (startSec * 1000), (long) (endSec * 1000), System.currentTimeMillis()));
    }

    /** includeAudio is not read: encodeVideo always muxes the clip's audio. */
    public void exportVideo(ReactApplicationContext context, String id, double startSec, double endSec, String caption,
            boolean includeAudio, String quality, Promise promise) {
        export(promise, () -> {
            File file = savedFile(context, id);
            String subtitle = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
                    .format(new Date(module.resolveFromMs(id, (long) (startSec * 1000))));
            return MediaClipExporter.exportVideoClip(context, Uri.fromFile(file), (long) (startSec * 1000), (long) (endSec * 1000),
                    System.currentTimeMillis(), caption, "square".equals(quality), subtitle,
                    progress -> module.sendEvent("onExportProgress", Map.of("id", id, "progress", progress)));
        });
    }

    private interface Export {
        Map run() throws IOException;
    }

    private static void export(Promise promise, Export export) {
        try {
            Map result = export.run();
            if (result == null) {
                promise.reject("ERR_EXPORT_RANGE", "Trecho inválido: vazio ou maior que 10 minutos.", null);
            } else {
                promise.resolve(result);
            }
        } catch (CancelException e) {
            promise.reject("ERR_EXPORT_CANCELLED", "Exportação cancelada.", e);
        } catch (Exception e) {
            promise.reject("ERR_EXPORT", e.getMessage() != null ? e.getMessage() : "Não foi possível exportar.", e);
        }
    }

    public static void cancelExport() {
        MediaClipExporter.cancelled = true;
    }

    public boolean isIgnoringBatteryOptimizations(ReactApplicationContext context) {
        return context.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public void requestIgnoreBatteryOptimizations(ReactApplicationContext context) {
        context.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
