package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheTrimTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trimsTheOldestEntriesAndKeepsTheJournal() throws Exception {
        File dir = folder.getRoot();
        JournaledCache cache = JournaledCache.open(dir, 10);
        cache.put("a", new byte[4]);
        cache.put("b", new byte[4]);
        cache.put("c", new byte[4]);
        new CacheTrimTask(cache).call();
        assertEquals(8, cache.size);
        assertFalse(new File(dir, "a").exists());
        assertTrue(new File(dir, "b").exists());
        // Not redundant enough for a rebuild: the journal still holds every line.
        assertEquals(List.of("PUT a 4", "PUT b 4", "PUT c 4", "REMOVE a"), Files.readAllLines(new File(dir, "journal").toPath()));
        cache.close();
        JournaledCache reopened = JournaledCache.open(dir, 10);
        assertEquals(List.of("b", "c"), List.copyOf(reopened.entries.keySet()));
        assertEquals(8, reopened.size);
    }

    @Test
    public void rebuildsARedundantJournal() throws Exception {
        JournaledCache cache = JournaledCache.open(folder.getRoot(), 100);
        for (int i = 0; i <= JournaledCache.REDUNDANT_OP_COMPACT_THRESHOLD; i++) {
            cache.put("k", new byte[]{(byte) i});
        }
        new CacheTrimTask(cache).call();
        assertEquals(0, cache.redundantOpCount);
        assertEquals(List.of("PUT k 1"), Files.readAllLines(cache.journalFile.toPath()));
    }

    @Test
    public void aClosedCacheIsLeftAlone() throws Exception {
        JournaledCache cache = JournaledCache.open(folder.getRoot(), 1);
        cache.put("a", new byte[4]);
        cache.close();
        new CacheTrimTask(cache).call();
        assertTrue(new File(folder.getRoot(), "a").exists());
    }
}
