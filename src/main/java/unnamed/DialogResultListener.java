package unnamed;

import android.content.DialogInterface;

import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.dialog.DialogModule;

import java.util.Objects;

/**
 * Reports at most one result per dialog, so a click and the dismiss that follows it are reported
 * once. A React Native callback may be invoked only once.
 */
public final class DialogResultListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    public final Callback callback;
    public final DialogModule dialogModule;
    public boolean hasReported;

    public DialogResultListener(DialogModule dialogModule, Callback callback) {
        this.dialogModule = dialogModule;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Objects.requireNonNull(dialog);
        // With no active React instance nothing is sent and hasReported stays false, so a later
        // event can still report.
        if (this.hasReported || !this.dialogModule.getReactApplicationContext().hasActiveReactInstance()) {
            return;
        }
        this.callback.invoke("buttonClicked", which);
        this.hasReported = true;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (this.hasReported || !this.dialogModule.getReactApplicationContext().hasActiveReactInstance()) {
            return;
        }
        this.callback.invoke("dismissed");
        this.hasReported = true;
    }
}
