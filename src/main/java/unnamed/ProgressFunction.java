package unnamed;

/** Kind 8: hands progress on to a ProgressCallback. */
public class ProgressFunction {
    public final int kind;
    public final ProgressCallback callback;

    public ProgressFunction(int kind, ProgressCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    public void invoke(double progress) {
        callback.invoke(progress);
    }
}
