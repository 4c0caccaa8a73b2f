/* Stand-in for outside code that can't be had here: the reader of an index specification for the older store API. */
package oracle.json.parser;

import java.io.InputStream;

public class IndexSpecification {

    public IndexSpecification(InputStream spec) {
        throw new UnsupportedOperationException("issue #7");
    }

    /** Reads the specification; returns the index name (null if none). */
    public String parse() throws QueryException {
        throw new UnsupportedOperationException("issue #7");
    }

    public boolean isUnique() {
        throw new UnsupportedOperationException("issue #7");
    }

    public JsonPath[] getColumns() {
        throw new UnsupportedOperationException("issue #7");
    }
}
