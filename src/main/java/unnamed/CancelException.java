package unnamed;

/** Ends an export when MediaClipExporter.cancelled is set. */
public class CancelException extends RuntimeException {
    public CancelException() {
        super("Exportação cancelada.");
    }
}
