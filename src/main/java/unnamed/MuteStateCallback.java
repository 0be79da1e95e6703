package unnamed;

/** Told by a PanicRecorder when the microphone goes silent or comes back. */
public interface MuteStateCallback {
    void invoke();
}
