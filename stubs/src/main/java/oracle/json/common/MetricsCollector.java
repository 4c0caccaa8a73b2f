/* Stand-in for outside code that can't be had here: the per-request timing and byte counters. */
package oracle.json.common;

public class MetricsCollector {

    public MetricsCollector() {
    }

    public void startTiming() {
        throw new UnsupportedOperationException("issue #6");
    }

    public void recordStreamWrite(int bytes) {
        throw new UnsupportedOperationException("issue #6");
    }

    public void recordStreamRead(int bytes) {
        throw new UnsupportedOperationException("issue #6");
    }

    public void recordConnect() {
        throw new UnsupportedOperationException("issue #6");
    }

    public void recordTransaction() {
        throw new UnsupportedOperationException("issue #6");
    }

    public void logResults() {
        throw new UnsupportedOperationException("issue #6");
    }
}
