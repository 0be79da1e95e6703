package unnamed;

import android.os.Build;
import android.view.View;

import java.util.Objects;

/**
 * Defaults for when no platform insets apply: most getters return NONE, null, or the wrapped
 * insets unchanged.
 */
public class WindowInsetsCompat {
    public static final WindowInsetsWrapper CONSUMED;
    public final WindowInsetsWrapper mInsets;

    static {
        // Built with the builder matching the running API level.
        int sdkInt = Build.VERSION.SDK_INT;
        CONSUMED = (sdkInt >= 34 ? new InsetsBuilder34()
                : sdkInt >= 31 ? new InsetsBuilder31()
                : sdkInt >= 30 ? new InsetsBuilder30()
                : sdkInt >= 29 ? new InsetsBuilder29()
                : new InsetsBuilder20())
                .build().impl.getInsets().impl.getInsetsIgnoringVisibility().impl.getStableInsets();
    }

    public WindowInsetsCompat(WindowInsetsWrapper insets) {
        this.mInsets = insets;
    }

    /**
     * All three insets getters return the same wrapped object.
     */
    public WindowInsetsWrapper getInsets() {
        return this.mInsets;
    }

    public WindowInsetsWrapper getInsetsIgnoringVisibility() {
        return this.mInsets;
    }

    public WindowInsetsWrapper getStableInsets() {
        return this.mInsets;
    }

    public CutoutInfo getDisplayCutout() {
        return null;
    }

    public InsetValues getInsetsForType(int typeMask) {
        return InsetValues.NONE;
    }

    /**
     * Gesture insets, like caption insets, fall back to the system window insets unless
     * overridden.
     */
    public InsetValues getMandatorySystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public InsetValues getSystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public InsetValues getSystemWindowInsets() {
        return InsetValues.NONE;
    }

    public InsetValues getTappableElementInsets() {
        return InsetValues.NONE;
    }

    /**
     * equals and hashCode use the same five properties, so they must change together.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WindowInsetsCompat)) {
            return false;
        }
        WindowInsetsCompat other = (WindowInsetsCompat) obj;
        return isConsumed() == other.isConsumed() && isRound() == other.isRound() && Objects.equals(getSystemWindowInsets(), other.getSystemWindowInsets()) && Objects.equals(getTappableElementInsets(), other.getTappableElementInsets()) && Objects.equals(getDisplayCutout(), other.getDisplayCutout());
    }

    @Override
    public int hashCode() {
        return Objects.hash(isConsumed(), isRound(), getSystemWindowInsets(), getTappableElementInsets(), getDisplayCutout());
    }

    public void setSystemWindowInsets(InsetValues insets) {
    }

    public void setVisibility(int typeMask) {
    }

    /**
     * The base version ignores the amounts and always returns CONSUMED.
     */
    public WindowInsetsWrapper inset(int left, int top, int right, int bottom) {
        return CONSUMED;
    }

    public boolean isConsumed() {
        return false;
    }

    public boolean isRound() {
        return false;
    }

    public boolean isVisible(int typeMask) {
        return true;
    }

    public void setRootWindowInsets(WindowInsetsWrapper rootInsets) {
    }

    public void setInsetsArray(InsetValues[] insetsArray) {
    }

    public void applyToView(View view) {
    }

    public InsetValues getCaptionBarInsets() {
        return getSystemWindowInsets();
    }
}
