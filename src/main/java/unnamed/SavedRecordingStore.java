package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import expo.modules.panicrecorder.PanicRecorderService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Saved recordings: the window of the rolling buffer joined into saved/<id>.aac with its .lv2. The
 * id is "<fromMs>_<toMs>"; names are kept in SharedPreferences.
 */
public final class SavedRecordingStore {
    public static File savedDir(Context context) {
        File dir = new File(context.getFilesDir(), "saved");
        dir.mkdirs();
        return dir;
    }

    private static SharedPreferences names(Context context) {
        return context.getSharedPreferences("saved_recording_names", Context.MODE_PRIVATE);
    }

    /** ADTS frames of 1024 samples at 16 kHz last 64 ms each. */
    static long durationMs(byte[] aac) {
        long frames = 0;
        for (int at = 0; at + 6 < aac.length; frames++) {
            at += (aac[at + 3] & 3) << 11 | (aac[at + 4] & 0xff) << 3 | (aac[at + 5] & 0xff) >> 5;
        }
        return frames * 64;
    }

    /** Closes the current segment of a running capture, then joins the segments of the window. */
    public static Map<String, Object> saveWindow(Context context) throws IOException, InterruptedException {
        PanicRecorder recorder = PanicRecorderService.recorder;
        File current = null;
        if (recorder != null && recorder.running) {
            CountDownLatch latch = new CountDownLatch(1);
            recorder.stopLatch = latch;
            latch.await(5, TimeUnit.SECONDS);
            current = recorder.currentFile;
        }
        File segments = PanicRecorderService.segmentDir(context);
        long cutoff = System.currentTimeMillis() - RecorderSettings.windowHours(context) * 3600000L;
        long fromMs = -1;
        long toMs = 0;
        File temp = new File(savedDir(context), "saving.aac");
        File tempLevels = new File(savedDir(context), "saving.lv2");
        try (OutputStream audio = new FileOutputStream(temp); OutputStream levels = new FileOutputStream(tempLevels)) {
            for (long start : PanicRecorderService.segmentStarts(segments)) {
                File segment = new File(segments, "seg_" + start + ".aac");
                // Skips the segment still being written and those that end before the window.
                if (segment.equals(current)) {
                    continue;
                }
                byte[] aac = Files.readAllBytes(segment.toPath());
                long end = start + durationMs(aac);
                if (aac.length == 0 || end <= cutoff) {
                    continue;
                }
                audio.write(aac);
                File lv2 = new File(segments, "seg_" + start + ".lv2");
                if (lv2.exists()) {
                    levels.write(Files.readAllBytes(lv2.toPath()));
                }
                fromMs = fromMs < 0 ? start : fromMs;
                toMs = end;
            }
        }
        if (fromMs < 0) {
            temp.delete();
            tempLevels.delete();
            Errors.fail("Ainda não há nada gravado.");
        }
        String id = fromMs + "_" + toMs;
        temp.renameTo(new File(savedDir(context), id + ".aac"));
        tempLevels.renameTo(new File(savedDir(context), id + ".lv2"));
        String name = "Pânico " + new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(toMs));
        names(context).edit().putString(id, name).commit();
        EventLog.append(context, "gravação salva: " + name);
        return toMap(context, new File(savedDir(context), id + ".aac"));
    }

    private static Map<String, Object> toMap(Context context, File file) {
        String id = file.getName().substring(0, file.getName().length() - 4);
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", names(context).getString(id, id));
        map.put("fromMs", Long.parseLong(id.substring(0, id.indexOf('_'))));
        map.put("toMs", Long.parseLong(id.substring(id.indexOf('_') + 1)));
        map.put("bytes", file.length());
        map.put("uri", Uri.fromFile(file).toString());
        return map;
    }

    /** The saved recordings, newest first. */
    public static List<Map<String, Object>> listSavedSegments(Context context) {
        List<Map<String, Object>> list = new ArrayList<>();
        File[] files = savedDir(context).listFiles((dir, name) -> name.endsWith(".aac") && name.indexOf('_') > 0);
        for (File file : files) {
            list.add(toMap(context, file));
        }
        list.sort(Comparator.comparing((Map<String, Object> m) -> (Long) m.get("toMs")).reversed());
        return list;
    }

    public static File audioFile(Context context, String id) {
        return new File(savedDir(context), id + ".aac");
    }

    /** Deletes both files; false for an unknown id. */
    public static boolean delete(Context context, String id) {
        boolean found = audioFile(context, id).delete();
        new File(savedDir(context), id + ".lv2").delete();
        names(context).edit().remove(id).commit();
        return found;
    }

    /** Keeps the new name; false for an unknown id, and an empty name is refused. */
    public static boolean rename(Context context, String id, String name) {
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("O nome não pode ficar vazio.");
        }
        if (!audioFile(context, id).exists()) {
            return false;
        }
        names(context).edit().putString(id, name.trim()).commit();
        return true;
    }
}
