package expo.modules.panicrecorder;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.EventLog;
import unnamed.PanicPowerSaveMonitor;
import unnamed.PanicRecorder;
import unnamed.RecorderNotifications;
import unnamed.RecorderSettings;

/**
 * Continuous capture as a foreground service. A REFRESH starts it when the microphone is allowed
 * and capture is not running; while running it only refreshes its notification.
 */
public class PanicRecorderService extends Service {
    public static final String ACTION_REFRESH = "expo.modules.panicrecorder.REFRESH";
    /** Told whenever capture starts, stops, rotates a segment or changes mute state. */
    public static final List<Runnable> statusListeners = new CopyOnWriteArrayList<>();
    /** The latest recorder, running or ended (its errorMessage tells why), or null. */
    public static volatile PanicRecorder recorder;
    private static volatile PanicRecorderService instance;

    public static File segmentDir(Context context) {
        File dir = new File(context.getFilesDir(), "segments");
        dir.mkdirs();
        return dir;
    }

    public static boolean isRecording() {
        PanicRecorder current = recorder;
        return current != null && current.running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        if (intent != null && ACTION_REFRESH.equals(intent.getAction())) {
            refresh();
        }
        return START_STICKY;
    }

    private void refresh() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            EventLog.append(this, "sem permissão do microfone");
            if (!isRecording()) {
                stopSelf();
            }
            return;
        }
        if (isRecording()) {
            RecorderNotifications.refresh(this, recorder);
            return;
        }
        PanicRecorder started = new PanicRecorder(this, segmentDir(this), this::onRotation, this::onMuteChanged);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(RecorderNotifications.NOTIFICATION_ID, RecorderNotifications.build(this, started),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(RecorderNotifications.NOTIFICATION_ID, RecorderNotifications.build(this, started));
        }
        started.running = true;
        started.recordingThread = new Thread(() -> capture(started), "PanicRecorder");
        recorder = started;
        started.recordingThread.start();
        PanicPowerSaveMonitor.updateRegistration(this);
        notifyStatus();
    }

    /** Records again after each silence stop; a failure ends capture. */
    private void capture(PanicRecorder current) {
        try {
            while (current.running) {
                current.record();
                if (current.silenceMessage == null) {
                    break;
                }
                EventLog.append(this, current.silenceMessage);
                current.silenceRetries++;
                current.silenceMessage = null;
            }
        } catch (Throwable e) {
            current.errorMessage = String.valueOf(e.getMessage());
            EventLog.append(this, "falha na gravação: " + current.errorMessage);
        }
        current.running = false;
        PanicPowerSaveMonitor.updateRegistration(this);
        notifyStatus();
    }

    /** Deletes the segments that end before the window of the last windowHours hours. */
    private void onRotation() {
        long cutoff = System.currentTimeMillis() - RecorderSettings.windowHours(this) * 3600000L;
        File dir = segmentDir(this);
        long[] starts = segmentStarts(dir);
        for (int i = 0; i + 1 < starts.length && starts[i + 1] <= cutoff; i++) {
            new File(dir, "seg_" + starts[i] + ".aac").delete();
            new File(dir, "seg_" + starts[i] + ".lv2").delete();
        }
        notifyStatus();
    }

    private void onMuteChanged() {
        RecorderNotifications.refresh(this, recorder);
        notifyStatus();
    }

    /** The start times (wall-clock ms) of the segments in the folder, in order. */
    public static long[] segmentStarts(File dir) {
        String[] names = dir.list((d, name) -> name.startsWith("seg_") && name.endsWith(".aac"));
        long[] starts = Arrays.stream(names == null ? new String[0] : names)
                .mapToLong(name -> Long.parseLong(name.substring(4, name.length() - 4))).toArray();
        Arrays.sort(starts);
        return starts;
    }

    private static void notifyStatus() {
        for (Runnable listener : statusListeners) {
            listener.run();
        }
    }

    /** Stops capture: waits for the recording thread, leaves the foreground and stops the service. */
    public static void stopCapture() throws InterruptedException {
        PanicRecorder current = recorder;
        if (current != null) {
            current.running = false;
            current.recordingThread.join();
        }
        PanicRecorderService service = instance;
        if (service != null) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            service.stopSelf();
            instance = null;
        }
    }
}
