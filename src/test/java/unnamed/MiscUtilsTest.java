package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MiscUtilsTest {
    @Test
    public void copyFirstIdsAndHashes() {
        assertArrayEquals(new int[]{1, 2, 3}, MiscUtils.copyFirstIds(3));
        assertEquals(1116, MiscUtils.hashInts(5, 31, 31));
        assertEquals(1231 * 2, MiscUtils.hashWithFlag(0, 2, true));
    }

    @Test
    public void referencesGoThroughTheHandedInFactory() {
        RefFactory factory = new RefFactory() {
            public DescriptorRef descriptor(DescriptorRefImpl ref) {
                return ref;
            }

            public PropertyRef property(PropertyRefImpl ref) {
                return ref;
            }

            public String nameOf(Class clazz) {
                return clazz.getSimpleName();
            }
        };
        PropertyRefImpl property = (PropertyRefImpl) MiscUtils.createPropertyRef(String.class, "length", "getLength()I", 1, factory);
        assertEquals("length", property.name);
        assertEquals(1, property.arity);
        DescriptorRefImpl descriptor = (DescriptorRefImpl) MiscUtils.createDescriptor(Map.class, "get", "g", 2, factory);
        assertSame(Map.class, descriptor.owner);
        assertEquals("x:String", MiscUtils.appendClassName(factory, String.class, new StringBuilder("x:")));
    }

    @Test(expected = NullPointerException.class)
    public void castErrorChecksTheItemForNull() {
        assertTrue(MiscUtils.castError(0, new ArrayList(Arrays.asList("a"))) instanceof ClassCastException);
        MiscUtils.castError(0, new ArrayList(Arrays.asList((Object) null)));
    }

    @Test
    public void stringHelpers() {
        assertEquals("a[b]c", MiscUtils.concatWithObject("a[", new TextPart("b"), "]c"));
        assertEquals("ab", MiscUtils.concatTwo("a", "b"));
        assertEquals("anullc", MiscUtils.concatThree("a", null, "c"));
        assertEquals("x7y", MiscUtils.appendIntAndString(new StringBuilder("x"), 7, "y"));
        assertEquals("xy!", MiscUtils.appendStringAndChar(new StringBuilder("x"), "y", '!'));
        assertEquals("1-2.", MiscUtils.buildKey("", 1, "-", 2, ".").toString());
    }

    @Test
    public void mapAndPairHelpers() {
        assertEquals("v", MiscUtils.singleMap("k", "v").get("k"));
        Node node = new Node();
        Pair given = new Pair<>("a", "b");
        Pair pair = MiscUtils.pairWithNode(node, given);
        assertSame(given, pair.getFirst());
        assertSame(node, ((NodeEntry) pair.getSecond()).node);
        HashMap map = new HashMap();
        MiscUtils.putTwoEntries(1, map, "k1", 2, "k2");
        assertEquals(1, map.get("k1"));
        assertEquals(2, map.get("k2"));
    }

    @Test
    public void closersCloseTheResource() throws Exception {
        MatrixCursor cursor = new MatrixCursor(new String[]{"a"});
        MiscUtils.closeQuietly(cursor);
        assertTrue(cursor.isClosed());
        boolean[] closed = {false};
        MiscUtils.closeResource(() -> closed[0] = true);
        assertTrue(closed[0]);
    }

    @Test
    public void loggingHelpersWriteToTheLog() {
        MiscUtils.logWithIndex("item ", 4, "T1");
        MiscUtils.logConcatenated("a", "b", "T2");
        assertEquals("item 4", ShadowLog.getLogsForTag("T1").get(0).msg);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("T2").get(0).type);
        assertEquals("ab", ShadowLog.getLogsForTag("T2").get(0).msg);
    }

    @Test
    public void nameLookups() {
        assertEquals("CENTER_Y", MiscUtils.alignmentName(9));
        assertEquals(2, MiscUtils.decrementNonZero(3));
        assertEquals("DELEGATION", MiscUtils.descriptorKindName(3));
        assertEquals("MEMORY_CACHE", MiscUtils.dataSourceName(5));
        assertEquals("FINISHED", MiscUtils.loadStepName(6));
        assertEquals("null", MiscUtils.descriptorKindName(0));
        assertEquals("null", MiscUtils.dataSourceName(9));
        assertEquals("null", MiscUtils.loadStepName(7));
    }

    @Test(expected = NullPointerException.class)
    public void unknownAlignmentThrows() {
        MiscUtils.alignmentName(0);
    }

    @Test(expected = NullPointerException.class)
    public void decrementOfZeroThrows() {
        MiscUtils.decrementNonZero(0);
    }
}
