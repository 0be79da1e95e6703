package unnamed;

/** A display cutout; none applies by default. */
public class CutoutInfo {
}
