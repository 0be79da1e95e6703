package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The recorder's settings, each with its key and default in one place. */
public final class RecorderSettings {
    public static final String WINDOW_HOURS = "windowHours";
    public static final int DEFAULT_WINDOW_HOURS = 2;
    public static final String DISCREET = "discreet";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("panic_recorder", Context.MODE_PRIVATE);
    }

    public static int windowHours(Context context) {
        return prefs(context).getInt(WINDOW_HOURS, DEFAULT_WINDOW_HOURS);
    }

    public static boolean discreet(Context context) {
        return prefs(context).getBoolean(DISCREET, false);
    }
}
