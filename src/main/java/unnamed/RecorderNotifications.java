package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** The recording service's channels and ongoing notification, in a normal and a discreet form. */
public final class RecorderNotifications {
    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL = "panic_recorder";
    public static final String DISCREET_CHANNEL = "panic_recorder_discreet";
    private static volatile Context appContext;

    /** Keeps the application Context of the first caller that hands one in. */
    public static void remember(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /** True before any Context was handed in, so the first refresh reaches the service. */
    public static boolean areAppNotificationsEnabled() {
        Context context = appContext;
        return context == null || context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    public static Notification build(Context context, PanicRecorder recorder) {
        remember(context);
        boolean discreet = RecorderSettings.discreet(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Gravação de pânico", NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(DISCREET_CHANNEL, "Serviço", NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(context, discreet ? DISCREET_CHANNEL : CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        boolean muted = recorder != null && recorder.silenceStartMillis != null;
        return builder.setOngoing(true)
                .setSmallIcon(discreet ? android.R.drawable.stat_notify_sync : android.R.drawable.ic_btn_speak_now)
                .setContentTitle(discreet ? "Serviço ativo" : "Gravação de pânico ativa")
                .setContentText(discreet ? null : muted ? "Microfone mudo"
                        : "Guardando as últimas " + RecorderSettings.windowHours(context) + " h")
                .build();
    }

    public static void refresh(Context context, PanicRecorder recorder) {
        context.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, build(context, recorder));
    }
}
