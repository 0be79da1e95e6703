package unnamed;

/** Hands progress on to a ProgressCallback. */
public class ProgressFunction {
    public final ProgressCallback callback;

    public ProgressFunction(ProgressCallback callback) {
        this.callback = callback;
    }

    public void invoke(double progress) {
        callback.invoke(progress);
    }
}
