package oracle.json.rest;

import java.io.InputStream;

import oracle.json.api.JsonDatabase;
import oracle.json.api.JsonDocument;

/**
 * An {@code Iterator} which reads an array of JSON documents as a prelude to
 * bulk insert into a collection.
 */
class InsertArrayIterator extends BulkInsertIterator<JsonDocument> {

    private final JsonDatabase jdb;

    InsertArrayIterator(JsonDatabase jdb, InputStream is) {
        super(is);
        this.jdb = jdb;
    }
        
    /**
     * Each element's JSON text becomes a new document; unlike ArrayInsertIterator, nothing is
     * caught here.
     */
    @Override
    protected JsonDocument makeNextDocument(String doc) {
        return jdb.newDocument(doc);
    }

}
