/* Stand-in for outside code that can't be had here: a document store collection held as a table, kept in memory. */
package oracle.soda.rdbms.impl;

import oracle.soda.OracleException;

public class TableCollectionImpl extends OracleCollectionImpl {

    /** length zero or less: the whole document from offset on. */
    public OracleDocumentFragmentImpl findFragment(String key, long offset, int length)
        throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }
}
