package unnamed;

/** Told by a PanicRecorder after each segment rotation and when recording ends. */
public interface SegmentCallback {
    void invoke();
}
