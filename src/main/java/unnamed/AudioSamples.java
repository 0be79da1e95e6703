package unnamed;

/** Decoded mono 16-bit samples and their rate. */
public class AudioSamples {
    public final int rate;
    public final short[] samples;

    public AudioSamples(int rate, short[] samples) {
        this.rate = rate;
        this.samples = samples;
    }
}
