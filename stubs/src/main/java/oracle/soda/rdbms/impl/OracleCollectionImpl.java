/* Stand-in for outside code that can't be had here: a document store collection, kept in memory. */
package oracle.soda.rdbms.impl;

import java.util.Iterator;
import java.util.List;

import oracle.soda.OracleCollection;
import oracle.soda.OracleCollectionAdmin;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.OracleOperationBuilder;

public class OracleCollectionImpl implements OracleCollection {

    @Override
    public OracleCollectionAdmin admin() {
        throw new UnsupportedOperationException("issue #6");
    }

    /** Returns an OracleOperationBuilderImpl. */
    @Override
    public OracleOperationBuilder find() throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleDocument findOne(String key) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleDocument insertAndGet(OracleDocument doc) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public List<OracleDocument> insertAndGet(Iterator<OracleDocument> docs) throws OracleException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public OracleDocument saveAndGet(OracleDocument doc) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    /** True when documents are stored as bytes rather than text. */
    public boolean isBinary() {
        throw new UnsupportedOperationException("issue #6");
    }

    public boolean hasClientAssignedKeys() {
        throw new UnsupportedOperationException("issue #6");
    }

    public void dropIndex(OracleDocument indexSpec) throws OracleException {
        throw new UnsupportedOperationException("issue #7");
    }
}
