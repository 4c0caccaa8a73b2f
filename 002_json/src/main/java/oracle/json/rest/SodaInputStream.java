package oracle.json.rest;

import java.io.IOException;

import oracle.soda.OracleCursor;

/**
 * Streams a document store cursor as one JSON response.
 */
class SodaInputStream extends CursorInputStream {

    private OracleCursor cursor = null;

    SodaInputStream(OracleCursor cursor, int rowLimit) {
        super(rowLimit);
        this.cursor = cursor;
    }

    @Override
    protected DocumentWrapper nextDoc() throws IOException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    protected boolean isClosed() {
        return cursor == null;
    }

    @Override
    public void close() throws IOException {
        throw new UnsupportedOperationException("issue #6");
    }
}
