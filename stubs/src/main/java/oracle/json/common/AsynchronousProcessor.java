/* Stand-in for outside code that can't be had here: the background worker of a web application. */
package oracle.json.common;

public class AsynchronousProcessor {

    private final SharedServices shared;

    public AsynchronousProcessor(SharedServices shared) {
        this.shared = shared;
    }

    public void startup() {
        throw new UnsupportedOperationException("issue #6");
    }

    public void warmup() {
        throw new UnsupportedOperationException("issue #6");
    }

    public void shutdown() {
        throw new UnsupportedOperationException("issue #6");
    }
}
