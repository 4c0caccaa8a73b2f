/* Stand-in for outside code that can't be had here: the older store's cursor over a list of documents. */
package oracle.json.common;

import java.util.Iterator;
import java.util.List;

import oracle.json.api.JsonCursor;
import oracle.json.api.JsonDocument;

public class JsonListCursor implements JsonCursor {

    private Iterator<JsonDocument> docs;

    public JsonListCursor(List<JsonDocument> docs) {
        this.docs = docs.iterator();
    }

    /** The next document, or null at the end. */
    @Override
    public JsonDocument next() {
        return ((docs != null) && docs.hasNext()) ? docs.next() : null;
    }

    @Override
    public void close() {
        docs = null;
    }
}
