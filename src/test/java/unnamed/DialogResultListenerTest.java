package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.dialog.DialogModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DialogResultListenerTest {
    final List<List<Object>> reports = new ArrayList<>();
    final ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());

    AlertDialog dialog() {
        DialogResultListener listener = new DialogResultListener(new DialogModule(reactContext), args -> reports.add(Arrays.asList(args)));
        AlertDialog dialog = new AlertDialog.Builder(RuntimeEnvironment.getApplication())
                .setPositiveButton("OK", listener).setOnDismissListener(listener).create();
        dialog.show();
        return dialog;
    }

    @Test
    public void aClickIsReportedOnceAndTheDismissAfterItNot() {
        AlertDialog dialog = dialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.dismiss();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(List.of("buttonClicked", DialogInterface.BUTTON_POSITIVE)), reports);
    }

    @Test
    public void aDismissIsReported() {
        dialog().dismiss();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(List.of("dismissed")), reports);
    }

    @Test
    public void nothingIsReportedWithoutAnActiveInstance() {
        AlertDialog dialog = dialog();
        reactContext.destroy();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.dismiss();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reports.isEmpty());
    }
}
