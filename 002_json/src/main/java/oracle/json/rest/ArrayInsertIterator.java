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
    
    private final OracleDocumentFactory factory;
    
    ArrayInsertIterator(OracleDocumentFactory factory, InputStream is) {
        super(is);
        this.factory = factory;
    }
        
    /**
     * A string the factory rejects is logged and fails the bulk insert with an
     * IllegalArgumentException.
     */
    @Override
    protected OracleDocument makeNextDocument(String doc) {
        OracleDocument result = null;
        try {
            result = factory.createDocumentFromString(doc);
        } catch (OracleException e) {
            log.severe(e.getMessage());
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return result;
    }
    
}
