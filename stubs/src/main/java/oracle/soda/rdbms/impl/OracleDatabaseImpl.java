/* Stand-in for outside code that can't be had here: a document store database, kept in memory per schema. */
package oracle.soda.rdbms.impl;

import java.io.InputStream;

import oracle.jdbc.OracleConnection;
import oracle.json.common.MetricsCollector;
import oracle.soda.OracleCollection;
import oracle.soda.OracleDatabaseAdmin;
import oracle.soda.OracleDocument;
import oracle.soda.OracleDocumentFactory;
import oracle.soda.OracleException;
import oracle.soda.rdbms.impl.cache.DescriptorCache;

public class OracleDatabaseImpl implements OracleDocumentFactory {

    /** The cache may be null. */
    public OracleDatabaseImpl(OracleConnection conn, DescriptorCache cache,
                              MetricsCollector metrics, boolean local, boolean avoidTxnManagement) {
        throw new UnsupportedOperationException("issue #6");
    }

    public OracleDatabaseAdmin admin() {
        throw new UnsupportedOperationException("issue #6");
    }

    /** Null when there is no such collection. */
    public OracleCollection openCollection(String name) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    /** mode "NEW": null when the collection already exists. */
    public OracleCollection createCollection(String name, CollectionDescriptor desc, String mode)
        throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleDocument createDocumentFromString(String content) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleDocument createDocumentFromStream(InputStream content) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleDocument createDocumentFromStream(String key, InputStream content,
                                                   String mediaType) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }
}
