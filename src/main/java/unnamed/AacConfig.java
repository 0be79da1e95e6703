package unnamed;

public final class AacConfig {
    /** The ADTS sampling-frequency index of the recorder's 16000 Hz. */
    public static final int sampleRateIndex = 8;
}
