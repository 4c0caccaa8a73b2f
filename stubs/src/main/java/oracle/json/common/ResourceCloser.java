/* Stand-in for outside code that can't be had here: what a handler hands the streams and cursors it opens to. */
package oracle.json.common;

import java.io.Closeable;

public interface ResourceCloser {

    void register(Closeable resource);

    void unregister(Closeable resource);
}
