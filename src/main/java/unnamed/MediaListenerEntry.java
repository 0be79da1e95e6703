package unnamed;

/** One registered MediaSourceEventListener. */
public class MediaListenerEntry {
    public final MediaSourceEventListener listener;

    public MediaListenerEntry(MediaSourceEventListener listener) {
        this.listener = listener;
    }
}
