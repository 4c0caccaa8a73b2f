package oracle.json.rest;

import java.io.InputStream;

import oracle.soda.OracleDocument;
import oracle.soda.OracleDocumentFactory;
import oracle.soda.OracleException;

/**
 * An {@code Iterator} which reads an array of JSON documents as a prelude to
 * bulk insert into a collection.
 *
 * Unlike {@code InsertArrayIterator} this class creates SODA documents.
 */
class ArrayInsertIterator extends BulkInsertIterator<OracleDocument> {
    
    private final OracleDocumentFactory jadmin;
    
    ArrayInsertIterator(OracleDocumentFactory jadmin, InputStream is) {
        super(is);
        this.jadmin = jadmin;
    }
        
    /**
     * A string the factory rejects is logged and turned into null, so next() can return null even
     * for well-formed element text.
     */
    @Override
    protected OracleDocument makeNextDocument(String doc) {
        OracleDocument result = null;
        try {
            result = jadmin.createDocumentFromString(doc);
        } catch (OracleException e) {
            log.severe(e.getMessage());
        }
        return result;
    }
    
}
