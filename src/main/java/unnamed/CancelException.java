package unnamed;

/** Ends an export when MediaClipExporter.cancelled is set. */
public class CancelException extends RuntimeException {
    public final int code;

    public CancelException(int code) {
        super("Exportação cancelada.");
        this.code = code;
    }
}
