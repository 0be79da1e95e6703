package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsCompatTest {
    @Test
    public void consumedAnswersWithItselfAndNoInsets() {
        WindowInsetsCompat impl = WindowInsetsCompat.CONSUMED.impl;
        assertSame(WindowInsetsCompat.CONSUMED, impl.getInsets());
        assertSame(WindowInsetsCompat.CONSUMED, impl.inset(1, 2, 3, 4));
        assertSame(InsetValues.NONE, impl.getSystemGestureInsets());
        assertSame(InsetValues.NONE, impl.getInsetsForType(1));
        assertNull(impl.getDisplayCutout());
    }

    @Test
    public void equalsAndHashCodeAgree() {
        WindowInsetsCompat a = new WindowInsetsCompat(new WindowInsetsWrapper());
        WindowInsetsCompat b = new WindowInsetsCompat(null);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new Object());
    }
}
