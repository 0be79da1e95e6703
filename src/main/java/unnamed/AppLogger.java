package unnamed;

import android.util.Log;

public final class AppLogger {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
