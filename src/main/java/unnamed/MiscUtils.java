/*
 * Small static helpers that do not depend on one another: string concatenation into new or
 * caller-owned builders, integer hash mixing, factory-built reference objects, single-entry maps
 * and pairs, closing of resources by type, log lines and switch tables that map small integer
 * codes to constant names. None of them keeps state apart from the fixed IDS array read by
 * copyFirstIds.
 */
package unnamed;

import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class MiscUtils {

    /**
     * Holds 1 through 29 in order, and copyFirstIds copies a prefix of it.
     */
    public static final int[] IDS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
            24, 25, 26, 27, 28, 29};

    /** Copies the first count ints of IDS. */
    public static int[] copyFirstIds(int count) {
        // count must lie between 0 and 29. A larger count makes arraycopy throw
        // IndexOutOfBoundsException, and a negative one fails the allocation. For example,
        // copyFirstIds(3) gives {1, 2, 3}.
        int[] result = new int[count];
        System.arraycopy(IDS, 0, result, 0, count);
        return result;
    }

    /**
     * Integer.hashCode returns the value itself, so hashInts(5, 31, 17) = (5 + 31) × 17 = 612.
     * Overflow wraps silently.
     */
    public static int hashInts(int value, int base, int multiplier) {
        return (Integer.hashCode(value) + base) * multiplier;
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false, so hashWithFlag(10, 2, true) = (10
     * + 1231) × 2 = 2482.
     */
    public static int hashWithFlag(int baseHash, int multiplier, boolean flag) {
        return (baseHash + Boolean.hashCode(flag)) * multiplier;
    }

    /**
     * Packs owner, names and distance into a DescriptorRefImpl, and the factory returns the final
     * reference.
     */
    public static DescriptorRef createDescriptor(Class owner, String itemName, String shortName, int distance, RefFactory factory) {
        return factory.descriptor(new DescriptorRefImpl(owner, itemName, shortName, distance));
    }

    /**
     * Same pattern as createDescriptor, with a PropertyRefImpl and the property factory method.
     */
    public static PropertyRef createPropertyRef(Class ownerClass, String name, String signature, int arity, RefFactory factory) {
        return factory.property(new PropertyRefImpl(ownerClass, name, signature, arity));
    }

    /** Null-checks the item at the index, then returns a new ClassCastException. */
    public static ClassCastException castError(int index, ArrayList items) {
        items.get(index).getClass();
        return new ClassCastException();
    }

    /**
     * The caller's builder is changed in place, and its whole contents are returned, not only the
     * appended name.
     */
    public static String appendClassName(RefFactory classNameProvider, Class clazz, StringBuilder builder) {
        builder.append(classNameProvider.nameOf(clazz));
        return builder.toString();
    }

    public static String concatWithObject(String prefix, TextPart part, String suffix) {
        // append(Object) writes "null" for a null part. A null prefix fails in the constructor.
        return new StringBuilder(prefix).append(part).append(suffix).toString();
    }

    /**
     * new StringBuilder(s1) fails on a null s1, while a null s2 is appended as "null". concatThree
     * uses +, which turns any null into "null".
     */
    public static String concatTwo(String s1, String s2) {
        return new StringBuilder(s1).append(s2).toString();
    }

    public static String concatThree(String s1, String s2, String s3) {
        return s1 + s2 + s3;
    }

    /**
     * These appenders change the caller's builder and return all of its text so far. For example,
     * a builder holding "a" with 3 and "x" gives "a3x".
     */
    public static String appendIntAndString(StringBuilder sb, int num, String str) {
        sb.append(num);
        sb.append(str);
        return sb.toString();
    }

    public static String appendStringAndChar(StringBuilder sb, String str, char c) {
        sb.append(str);
        sb.append(c);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String prefix, String suffix) {
        sb.append(prefix);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Returns the builder unfinished so the caller can keep appending. For example, ("w", 2, "h",
     * 3, "") holds "w2h3".
     */
    public static StringBuilder buildKey(String p1, int n1, String p2, int n2, String p3) {
        return new StringBuilder(p1).append(n1).append(p2).append(n2).append(p3);
    }

    /** Map with the single entry key → value. */
    public static Map singleMap(String key, String value) {
        return MapsKt.mapOf(new Pair<>(key, value));
    }

    /** Pairs the given pair with a new entry wrapping the node. */
    public static Pair pairWithNode(Node node, Pair pair) {
        // The result's first element is the given pair itself, and its second is a new NodeEntry
        // holding the node.
        NodeEntry entry = new NodeEntry(null, node);
        return new Pair<>(pair, entry);
    }

    public static void putTwoEntries(int value1, HashMap map, String key1, int value2, String key2) {
        // value1 is stored under key1 and value2 under key2, unlike the parameter order.
        map.put(key1, value1);
        map.put(key2, value2);
    }

    /**
     * Closes, shuts down, recycles or releases the given resource, depending on its type.
     */
    public static void closeQuietly(Cursor resource) throws IOException {
        // A null resource fails every instanceof test and falls through to Errors.unreachable.
        if (resource instanceof AutoCloseable) {
            resource.close();
        } else if (resource instanceof ExecutorService) {
            ExecutorService e = (ExecutorService) resource;
            // The common pool is never shut down here.
            if (e != ForkJoinPool.commonPool()) {
                boolean r = e.isTerminated();
                if (!r) {
                    e.shutdown();
                    // Waits in one-day steps until termination. The first interrupt triggers
                    // shutdownNow, and the thread's interrupt status is restored once waiting
                    // ends.
                    boolean interrupted = false;
                    while (!r) {
                        try {
                            r = e.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException x) {
                            if (!interrupted) {
                                e.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) Thread.currentThread().interrupt();
                }
            }
        } else if (resource instanceof TypedArray) {
            ((TypedArray) resource).recycle();
        } else if (resource instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) resource).release();
        } else if ((Object) resource instanceof MediaDrm) {
            ((MediaDrm) (Object) resource).release();
        } else {
            Errors.unreachable();
        }
    }

    /** Same as closeQuietly, for any AutoCloseable. */
    public static void closeResource(AutoCloseable resource) throws Exception {
        // As in closeQuietly, a null resource falls through to Errors.unreachable, and an executor
        // other than the common pool is shut down and awaited the same way.
        if (resource instanceof AutoCloseable) {
            resource.close();
        } else if (resource instanceof ExecutorService) {
            ExecutorService e = (ExecutorService) resource;
            if (e != ForkJoinPool.commonPool()) {
                boolean r = e.isTerminated();
                if (!r) {
                    e.shutdown();
                    boolean interrupted = false;
                    while (!r) {
                        try {
                            r = e.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException x) {
                            if (!interrupted) {
                                e.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) Thread.currentThread().interrupt();
                }
            }
        } else if (resource instanceof TypedArray) {
            ((TypedArray) resource).recycle();
        } else if (resource instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) resource).release();
        } else if (resource instanceof MediaDrm) {
            ((MediaDrm) resource).release();
        } else {
            Errors.unreachable();
        }
    }

    /**
     * Logs prefix followed by n under tag, so ("frame ", 4, tag) logs "frame 4".
     */
    public static void logWithIndex(String prefix, int n, String tag) {
        AppLogger.log(tag, new StringBuilder(prefix).append(n).toString());
    }

    public static void logConcatenated(String s1, String s2, String tag) {
        // The two strings are joined with nothing between them.
        AppLogger.log(tag, new StringBuilder(s1).append(s2).toString());
    }

    /** Appends int, string, int, string to the builder. */
    public static void appendFourParts(StringBuilder sb, int a, String b, int c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    /** Returns the name for a code from 1 to 9. */
    public static String alignmentName(int which) {
        // Codes outside 1 to 9 reach throw null, which raises a NullPointerException.
        switch (which) {
            case 1: return "NONE";
            case 2: return "LEFT";
            case 3: return "TOP";
            case 4: return "RIGHT";
            case 5: return "BOTTOM";
            case 6: return "BASELINE";
            case 7: return "CENTER";
            case 8: return "CENTER_X";
            case 9: return "CENTER_Y";
            default:
                throw null;
        }
    }

    /** Returns value - 1; throws for 0. */
    public static int decrementNonZero(int value) {
        if (value == 0) throw null;
        return value - 1;
    }

    public static String descriptorKindName(int kind) {
        // Unknown codes return the four-letter string "null", not a null reference, and the two
        // tables below do the same.
        switch (kind) {
            case 1: return "DECLARATION";
            case 2: return "FAKE_OVERRIDE";
            case 3: return "DELEGATION";
            case 4: return "SYNTHESIZED";
            default: return "null";
        }
    }

    public static String dataSourceName(int source) {
        switch (source) {
            case 1: return "LOCAL";
            case 2: return "REMOTE";
            case 3: return "DATA_DISK_CACHE";
            case 4: return "RESOURCE_DISK_CACHE";
            case 5: return "MEMORY_CACHE";
            default: return "null";
        }
    }

    public static String loadStepName(int step) {
        switch (step) {
            case 1: return "INITIALIZE";
            case 2: return "RESOURCE_CACHE";
            case 3: return "DATA_CACHE";
            case 4: return "SOURCE";
            case 5: return "ENCODE";
            case 6: return "FINISHED";
            default: return "null";
        }
    }
}
