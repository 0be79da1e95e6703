package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import expo.modules.panicrecorder.PanicRecorderService;

/** Logs power save mode changes while capture runs. */
public final class PanicPowerSaveMonitor {
    private static BroadcastReceiver receiver;

    public static synchronized void updateRegistration(Context context) {
        Context app = context.getApplicationContext();
        boolean recording = PanicRecorderService.isRecording();
        if (recording && receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean on = context.getSystemService(PowerManager.class).isPowerSaveMode();
                    EventLog.append(context, "economia de energia " + (on ? "ligada" : "desligada"));
                }
            };
            app.registerReceiver(receiver, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        } else if (!recording && receiver != null) {
            app.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
