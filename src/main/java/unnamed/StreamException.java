package unnamed;

import java.io.IOException;

/**
 * Carries no message or cause; callers tell it apart only by type.
 */
public final class StreamException extends IOException {
}
