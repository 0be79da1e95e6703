package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kotlin.ExpoRuntime;
import expo.modules.kotlin.exception.CodedException;
import expo.modules.panicrecorder.PanicRecorderService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: does the Expo runtime's part under Robolectric. The microphone hears -Dwav, the
 * calls of -Dcalls run one a line, and each result, rejection and event is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdtsExtractor.class)
public class PanicRecorderExample {
    /** Plays Android's part for the services the module started. */
    static void runStartedServices(Application app) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(PanicRecorderService.class, intent).create().startCommand(0, 1);
        }
    }

    static Object call(ExpoRuntime runtime, String name, Object... args) {
        try {
            return runtime.call(name, args);
        } finally {
            runStartedServices(RuntimeEnvironment.getApplication());
        }
    }

    /** Grants the permissions, lets the microphone hear the WAV and creates the module as Expo would. */
    static ExpoRuntime start(PanicRecorderModule module, File wav) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        DeviceStandIns.install(wav);
        ExpoRuntime runtime = new ExpoRuntime(new ReactApplicationContext(app), module);
        runtime.create();
        runStartedServices(app);
        return runtime;
    }

    static void destroy(PanicRecorderModule module, ExpoRuntime runtime) throws InterruptedException {
        runtime.destroy();
        module.getExecutor().shutdown();
        module.getExecutor().awaitTermination(1, TimeUnit.MINUTES);
    }

    @Test
    public void run() throws Exception {
        PanicRecorderModule module = new PanicRecorderModule();
        ExpoRuntime runtime = start(module, new File(System.getProperty("wav", "examples/voice.wav")));
        runtime.setOnEvent((name, body) -> {
            System.out.println("  event " + name + " " + body);
            return kotlin.Unit.INSTANCE;
        });
        String id = null;
        Pattern token = Pattern.compile("\"([^\"]*)\"|(\\S+)");
        for (String line : Files.readAllLines(new File(System.getProperty("calls", "examples/calls.txt")).toPath())) {
            List<String> words = new ArrayList<>();
            for (Matcher m = token.matcher(line); m.find(); ) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2).replace("$id", String.valueOf(id)));
            }
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (words.get(0).equals("wait")) {
                Thread.sleep((long) (Double.parseDouble(words.get(1)) * 1000));
                continue;
            }
            try {
                Object result = call(runtime, words.get(0), words.subList(1, words.size()).toArray());
                if (result instanceof Map && ((Map) result).get("id") != null) {
                    id = (String) ((Map) result).get("id");
                }
                System.out.println("  = " + result);
            } catch (CodedException e) {
                System.out.println("  rejected " + e.getCode() + ": " + e.getMessage());
            }
        }
        destroy(module, runtime);
    }
}
