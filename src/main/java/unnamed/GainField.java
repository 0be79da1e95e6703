package unnamed;

public final class GainField {
    public final float gain;
    public final int name;
    public final int originator;

    public GainField(float gain, int name, int originator) {
        this.name = name;
        this.originator = originator;
        this.gain = gain;
    }

    // Bits 13-15: name, bits 10-12: originator, bit 9: sign, bits 0-8: gain in tenths.
    public static GainField parse(int value) {
        // A name of 0 means no field and yields null. For example, 9753 gives name 1, originator 1
        // and gain -2.5.
        int name = (value >> 13) & 7;
        if (name == 0) {
            return null;
        }
        // Sign and magnitude are multiplied as ints before the float division, so a set sign bit
        // with magnitude 0 still yields +0.0.
        return new GainField(((value & 512) != 0 ? -1 : 1) * (value & 511) / 10.0f, name, (value >> 10) & 7);
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof GainField)) {
            return false;
        }
        GainField other = (GainField) obj;
        return this.name == other.name && this.originator == other.originator && Float.compare(this.gain, other.gain) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.gain) + (this.name * 31 + this.originator) * 31;
    }

    public final String toString() {
        return "GainField{name=" + this.name + ", originator=" + this.originator + ", gain=" + this.gain + "}";
    }
}
