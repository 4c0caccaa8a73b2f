/* Stand-in for outside code that can't be had here: the document store's cursor over documents. */
package oracle.soda;

import java.io.Closeable;
import java.io.IOException;

public interface OracleCursor extends Closeable {

    /** The next document, or null at the end. */
    OracleDocument next() throws OracleException;

    /** Closing again does nothing. */
    @Override
    void close() throws IOException;
}
