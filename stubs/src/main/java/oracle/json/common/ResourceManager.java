/* Stand-in for outside code that can't be had here: the per-request list of resources closed when the request ends. */
package oracle.json.common;

import java.io.Closeable;

public class ResourceManager implements ResourceCloser {

    public ResourceManager() {
    }

    @Override
    public void register(Closeable resource) {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public void unregister(Closeable resource) {
        throw new UnsupportedOperationException("issue #6");
    }

    public void closeAll() {
        throw new UnsupportedOperationException("issue #6");
    }
}
