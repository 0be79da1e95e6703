package unnamed;

public final class Errors {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** For a branch that no known type reaches. */
    public static void unreachable() {
        throw new IllegalStateException("unreachable");
    }
}
