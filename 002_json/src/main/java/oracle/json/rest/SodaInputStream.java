package oracle.json.rest;

import java.io.IOException;

import oracle.soda.OracleCursor;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;

/**
 * Streams a document store cursor as one JSON response.
 */
class SodaInputStream extends CursorInputStream {

    private OracleCursor cursor = null;

    SodaInputStream(OracleCursor cursor, int rowLimit) {
        // rowLimit goes to the superclass.
        super(rowLimit);
        this.cursor = cursor;
    }

    @Override
    protected DocumentWrapper nextDoc() throws IOException {
        // With no cursor, or after close(), the stream ends at once.
        if (cursor == null) {
            return null;
        }
        OracleDocument doc;
        try {
            doc = cursor.next();
        } catch (OracleException oe) {
            // read() may throw only IOException; an IOException cause is rethrown as is.
            if (oe.getCause() instanceof IOException) {
                throw (IOException) oe.getCause();
            }
            throw new IOException(oe);
        }
        // A null document marks the end of the cursor.
        return (doc == null) ? null : new DocumentWrapper(closer).wrap(doc);
    }

    @Override
    protected boolean isClosed() {
        // True once close() has run, or when no cursor was given.
        return cursor == null;
    }

    /** Closing again does nothing. */
    @Override
    public void close() throws IOException {
        if (cursor != null) {
            cursor.close();
            // Clearing the field makes a second close() do nothing and isClosed() report true.
            cursor = null;
        }
    }
}
