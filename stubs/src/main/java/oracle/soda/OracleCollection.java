/* Stand-in for outside code that can't be had here: a collection of the document store. */
package oracle.soda;

import java.util.Iterator;
import java.util.List;

public interface OracleCollection {

    OracleCollectionAdmin admin();

    /** A new operation over the collection. */
    OracleOperationBuilder find() throws OracleException;

    OracleDocument findOne(String key) throws OracleException;

    OracleDocument insertAndGet(OracleDocument doc) throws OracleException;

    /** All the documents, or none. */
    List<OracleDocument> insertAndGet(Iterator<OracleDocument> docs) throws OracleException;

    /** Inserts, or replaces the document with the same key. */
    OracleDocument saveAndGet(OracleDocument doc) throws OracleException;
}
