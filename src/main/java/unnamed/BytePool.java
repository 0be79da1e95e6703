package unnamed;

import java.util.ArrayDeque;

/** Reuses byte arrays between streams. */
public class BytePool {
    public final ArrayDeque<byte[]> arrays = new ArrayDeque<>();

    public synchronized byte[] get(int size) {
        byte[] array = arrays.poll();
        return array != null && array.length >= size ? array : new byte[size];
    }

    public synchronized void put(byte[] array) {
        arrays.offer(array);
    }
}
