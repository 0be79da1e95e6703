package unnamed;

/** Told an export's progress, from 0 to 1. */
public interface ProgressCallback {
    void invoke(double progress);
}
