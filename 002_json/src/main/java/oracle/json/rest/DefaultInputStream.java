/*
 * Adapts a JsonCursor to CursorInputStream: each JsonDocument from next() is wrapped in a
 * DocumentWrapper bound to the closer, and a null cursor or a null result ends the stream. For a
 * JsonCursorImpl, the cursor's query text becomes internalSql for the trailer. close closes the
 * cursor once and nulls it, which isClosed then reports.
 */
package oracle.json.rest;

import java.io.IOException;

import oracle.json.api.JsonCursor;
import oracle.json.api.JsonDocument;
import oracle.json.api.JsonStoreException;
import oracle.json.rdbms.JsonCursorImpl;

class DefaultInputStream extends CursorInputStream {
    
    private JsonCursor cursor = null;

    DefaultInputStream(JsonCursor cursor, int rowLimit) {
        super(rowLimit);
        this.cursor = cursor;
        if (cursor != null && (cursor instanceof JsonCursorImpl)) {
            internalSql = ((JsonCursorImpl) cursor).getQuery();
        }
    }

    @Override
    protected DocumentWrapper nextDoc() throws IOException {
        if (cursor == null) {
            return null;
        }       
        JsonDocument doc = null;
        try {
            doc = cursor.next();
            if (doc == null) {
                return null;
            }
        } catch (JsonStoreException jse) {
            // Store failures surface as IOException; a cause that already is one is rethrown
            // unchanged.
            Throwable cause = jse.getCause();
            if (cause != null) {
                if (cause instanceof IOException) {
                    throw (IOException) cause;
                }
                throw new IOException(cause);
            }
            throw new IOException(jse);
        }
        // The inner wrapper classes are non-static, so a DocumentWrapper instance is created only
        // to own the closer and build the wrapper.
        return new DocumentWrapper(closer).wrap(doc);
    }

    @Override
    protected boolean isClosed() {
        return cursor == null;
    }

    @Override
    public void close() throws IOException {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

}
