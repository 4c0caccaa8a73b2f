/* Stand-in for outside code that can't be had here: the document store's cursor over a list of documents. */
package oracle.json.common;

import java.util.Iterator;
import java.util.List;

import oracle.soda.OracleCursor;
import oracle.soda.OracleDocument;

public class OracleListCursor implements OracleCursor {

    private Iterator<OracleDocument> docs;

    public OracleListCursor(List<OracleDocument> docs) {
        this.docs = docs.iterator();
    }

    /** The next document, or null at the end. */
    @Override
    public OracleDocument next() {
        return ((docs != null) && docs.hasNext()) ? docs.next() : null;
    }

    @Override
    public void close() {
        docs = null;
    }
}
