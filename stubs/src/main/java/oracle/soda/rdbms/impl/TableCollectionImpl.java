/* Stand-in for outside code that can't be had here: a document store collection held as a table, kept in memory. */
package oracle.soda.rdbms.impl;

import java.util.Arrays;
import java.util.Map;

import oracle.soda.OracleException;

public class TableCollectionImpl extends OracleCollectionImpl {

    TableCollectionImpl(CollectionDescriptor desc, Map<String, TableCollectionImpl> schema) {
        super(desc, schema);
    }

    /** length zero or less: the whole document from offset on. Null when there is no such key. */
    public synchronized OracleDocumentFragmentImpl findFragment(String key, long offset, int length)
        throws OracleException {
        OracleDocumentImpl doc = docs.get(key);
        if (doc == null)
            return null;
        byte[] all = doc.getContentAsByteArray();
        int from = (int) Math.min(offset, all.length);
        int to = (length <= 0) ? all.length : (int) Math.min(all.length, (long) from + length);
        return new OracleDocumentFragmentImpl(key, doc.getVersion(), doc.getLastModified(),
            doc.getCreatedOn(), doc.getMediaType(), Arrays.copyOfRange(all, from, to), from, all.length);
    }
}
