package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class MapBuilderTest {
    @Test
    public void ofHoldsTwoKeysAndLastValueWinsForARepeatedKey() {
        Map map = MapBuilder.of("a", "1", "b", "2");
        assertEquals(2, map.size());
        assertEquals("2", map.get("b"));
        Map repeated = MapBuilder.of("a", "1", "a", "2");
        assertEquals(1, repeated.size());
        assertEquals("2", repeated.get("a"));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void ofIsUnmodifiable() {
        MapBuilder.of("a", "1", "b", "2").put("c", "3");
    }

    @Test(expected = UnsupportedOperationException.class)
    public void singletonMapHoldsOneEntryAndIsUnmodifiable() {
        Map map = MapBuilder.singletonMap("k", "v");
        assertEquals("v", map.get("k"));
        map.put("x", "y");
    }
}
