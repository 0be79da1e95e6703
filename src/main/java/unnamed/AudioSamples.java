package unnamed;

/** Decoded mono 16-bit samples and their rate. */
public class AudioSamples {
    public final int rate;
    public final int kind;
    public final short[] samples;

    public AudioSamples(int rate, int kind, short[] samples) {
        this.rate = rate;
        this.kind = kind;
        this.samples = samples;
    }
}
