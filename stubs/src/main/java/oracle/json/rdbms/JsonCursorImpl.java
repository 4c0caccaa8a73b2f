/* Stand-in for outside code that can't be had here: the older store API's cursor over a query. */
package oracle.json.rdbms;

import java.io.IOException;

import oracle.json.api.JsonCursor;
import oracle.json.api.JsonDocument;
import oracle.json.api.JsonStoreException;

public class JsonCursorImpl implements JsonCursor {

    /** The query text already as a JSON string value, or null. */
    public byte[] getQuery() {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonDocument next() throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public void close() throws IOException {
        throw new UnsupportedOperationException("issue #7");
    }
}
