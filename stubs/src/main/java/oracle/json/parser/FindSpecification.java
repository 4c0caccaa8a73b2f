/* Stand-in for outside code that can't be had here: the reader of a query body (a filter, or a list of keys, with an optional projection). */
package oracle.json.parser;

import java.io.InputStream;
import java.util.HashSet;

public class FindSpecification {

    /** Reads the whole specification now. */
    public FindSpecification(InputStream spec) throws QueryException {
        throw new UnsupportedOperationException("issue #7");
    }

    /** True for a filter, false for a list of keys. */
    public boolean isFilter() {
        throw new UnsupportedOperationException("issue #7");
    }

    /** The keys of a key list; null for a filter. */
    public HashSet<String> getKeys() {
        throw new UnsupportedOperationException("issue #7");
    }

    /** The projection as JSON text, or null. */
    public String getProjection() {
        throw new UnsupportedOperationException("issue #7");
    }
}
