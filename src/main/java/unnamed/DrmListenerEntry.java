package unnamed;

/** One registered DrmEventListener. */
public class DrmListenerEntry {
    public final DrmEventListener listener;

    public DrmListenerEntry(DrmEventListener listener) {
        this.listener = listener;
    }
}
