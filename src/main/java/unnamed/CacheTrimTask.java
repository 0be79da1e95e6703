package unnamed;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class CacheTrimTask implements Callable {
    public final JournaledCache cache;

    public CacheTrimTask(JournaledCache cache) {
        this.cache = cache;
    }

    @Override
    public final Object call() throws IOException {
        synchronized (this.cache) {
            if (this.cache.journalWriter == null) {
                return null;
            }
            this.cache.trimToSize();
            if (this.cache.journalRebuildRequired()) {
                this.cache.rebuildJournal();
                this.cache.redundantOpCount = 0;
            }
            return null;
        }
    }
}
