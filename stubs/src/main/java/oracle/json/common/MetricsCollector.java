/* Stand-in for outside code that can't be had here: the per-request timing and byte counters. */
package oracle.json.common;

import java.util.logging.Logger;

public class MetricsCollector {

    private static final Logger log = Logger.getLogger(MetricsCollector.class.getName());

    private long start = System.nanoTime();
    private long ioNanos = 0;
    private long connectNanos = 0;
    private long txnNanos = 0;
    private long bytesRead = 0;
    private long bytesWritten = 0;

    public MetricsCollector() {
    }

    public void startTiming() {
        start = System.nanoTime();
    }

    /** Each record adds the time since startTiming to its counter. */
    public void recordStreamWrite(int bytes) {
        ioNanos += elapsed();
        bytesWritten += bytes;
    }

    public void recordStreamRead(int bytes) {
        bytesRead += bytes;
    }

    public void recordConnect() {
        connectNanos += elapsed();
    }

    public void recordTransaction() {
        txnNanos += elapsed();
    }

    public void logResults() {
        log.fine(String.format("read %d bytes, wrote %d bytes; connect %d us, transaction %d us, output %d us",
                               bytesRead, bytesWritten, connectNanos / 1000, txnNanos / 1000, ioNanos / 1000));
    }

    private long elapsed() {
        return System.nanoTime() - start;
    }
}
