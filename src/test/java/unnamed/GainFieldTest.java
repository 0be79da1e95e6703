package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GainFieldTest {
    @Test
    public void parsesNameOriginatorAndSignedGain() {
        assertEquals(new GainField(-2.5f, 1, 1), GainField.parse(9753));
    }

    @Test
    public void nameZeroIsNoField() {
        assertNull(GainField.parse(0x1fff));
    }

    @Test
    public void signBitWithZeroMagnitudeGivesPositiveZero() {
        assertEquals(0, Float.compare(0.0f, GainField.parse((1 << 13) | 512).gain));
    }
}
