/* Stand-in for outside code that can't be had here: the background worker of a web application. */
package oracle.json.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class AsynchronousProcessor {

    private static final Logger log = Logger.getLogger(AsynchronousProcessor.class.getName());

    private final SharedServices shared;
    private ExecutorService worker = null;

    public AsynchronousProcessor(SharedServices shared) {
        this.shared = shared;
    }

    /** Starts the worker thread. */
    public void startup() {
        worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "json-rest-worker");
            t.setDaemon(true);
            return t;
        });
    }

    /** Has the worker open a first pool connection, so the first request finds one ready. */
    public void warmup() {
        worker.execute(() -> {
            ConnectionPool pool = shared.getConnectionPool();
            try {
                pool.putConnection(pool.getConnection());
            } catch (Exception e) {
                log.warning("Warmup failed: " + e);
            }
        });
    }

    public void shutdown() {
        if (worker != null)
            worker.shutdownNow();
    }
}
