package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's event log: one line per event, with its date and time. */
public final class EventLog {
    public static File file(Context context) {
        return new File(context.getFilesDir(), "panic_events.log");
    }

    public static synchronized void append(Context context, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file(context), true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            android.util.Log.w("EventLog", "falha ao registrar evento", e);
        }
    }

    /** The last lines of the log, oldest first. */
    public static synchronized List<String> lastLines(Context context, int count) {
        try {
            List<String> lines = Files.readAllLines(file(context).toPath());
            return lines.subList(Math.max(0, lines.size() - count), lines.size());
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }
}
