/* Stand-in for outside code that can't be had here: a cursor of the older store API. */
package oracle.json.api;

import java.io.Closeable;
import java.io.IOException;

public interface JsonCursor extends Closeable {

    /** The next document, or null at the end. */
    JsonDocument next() throws JsonStoreException;

    /** Closing again does nothing. */
    @Override
    void close() throws IOException;
}
