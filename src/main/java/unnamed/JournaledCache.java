package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A disk cache: one file per entry in a directory, and a journal of "PUT key bytes" and
 * "REMOVE key" lines from which open restores the entries. Entries are kept in least recently
 * written order, and trimToSize evicts from the oldest.
 */
public final class JournaledCache {
    /** Journal lines that no longer describe a live entry, before a rebuild pays off. */
    public static final int REDUNDANT_OP_COMPACT_THRESHOLD = 2000;

    public final File directory;
    public final File journalFile;
    public final long maxSize;
    public final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(0, 0.75f, true);
    public long size;
    public int redundantOpCount;
    public Writer journalWriter;

    private JournaledCache(File directory, long maxSize) {
        this.directory = directory;
        this.journalFile = new File(directory, "journal");
        this.maxSize = maxSize;
    }

    public static JournaledCache open(File directory, long maxSize) throws IOException {
        JournaledCache cache = new JournaledCache(directory, maxSize);
        directory.mkdirs();
        if (cache.journalFile.exists()) {
            int lines = 0;
            try (BufferedReader reader = new BufferedReader(new FileReader(cache.journalFile))) {
                for (String line; (line = reader.readLine()) != null; lines++) {
                    String[] parts = line.split(" ");
                    Long old = "PUT".equals(parts[0]) ? cache.entries.put(parts[1], Long.parseLong(parts[2]))
                            : cache.entries.remove(parts[1]);
                    cache.size -= old == null ? 0 : old;
                    cache.size += "PUT".equals(parts[0]) ? Long.parseLong(parts[2]) : 0;
                }
            }
            cache.redundantOpCount = lines - cache.entries.size();
        }
        cache.journalWriter = new FileWriter(cache.journalFile, true);
        return cache;
    }

    public synchronized void put(String key, byte[] data) throws IOException {
        Files.write(new File(directory, key).toPath(), data);
        Long old = entries.put(key, (long) data.length);
        size += data.length - (old == null ? 0 : old);
        if (old != null) {
            redundantOpCount++;
        }
        journal("PUT " + key + " " + data.length);
    }

    public synchronized void trimToSize() throws IOException {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            new File(directory, eldest.getKey()).delete();
            size -= eldest.getValue();
            it.remove();
            // The entry's PUT line and this REMOVE line no longer describe a live entry.
            redundantOpCount += 2;
            journal("REMOVE " + eldest.getKey());
        }
    }

    public synchronized boolean journalRebuildRequired() {
        return redundantOpCount >= REDUNDANT_OP_COMPACT_THRESHOLD && redundantOpCount >= entries.size();
    }

    public synchronized void rebuildJournal() throws IOException {
        journalWriter.close();
        File tmp = new File(directory, "journal.tmp");
        try (Writer writer = new FileWriter(tmp)) {
            for (Map.Entry<String, Long> entry : entries.entrySet()) {
                writer.write("PUT " + entry.getKey() + " " + entry.getValue() + "\n");
            }
        }
        tmp.renameTo(journalFile);
        journalWriter = new FileWriter(journalFile, true);
    }

    public synchronized void close() throws IOException {
        journalWriter.close();
        journalWriter = null;
    }

    private void journal(String line) throws IOException {
        journalWriter.write(line + "\n");
        journalWriter.flush();
    }
}
