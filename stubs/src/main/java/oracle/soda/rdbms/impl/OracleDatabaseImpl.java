/* Stand-in for outside code that can't be had here: a document store database, kept in memory per schema. */
package oracle.soda.rdbms.impl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import oracle.jdbc.OracleConnection;
import oracle.json.common.MetricsCollector;
import oracle.soda.OracleCollection;
import oracle.soda.OracleDatabaseAdmin;
import oracle.soda.OracleDocument;
import oracle.soda.OracleDocumentFactory;
import oracle.soda.OracleException;
import oracle.soda.rdbms.impl.cache.DescriptorCache;

/**
 * The collections of the connection's schema (its user name). They live in memory for as long as
 * these classes are loaded, which for a web application is the life of the server.
 */
public class OracleDatabaseImpl implements OracleDocumentFactory {

    private static final ConcurrentHashMap<String, TreeMap<String, TableCollectionImpl>> SCHEMAS =
        new ConcurrentHashMap<>();

    /** The schema's collections by name; guarded by itself. */
    private final TreeMap<String, TableCollectionImpl> colls;

    /** The cache, metrics and flags are not needed in memory; the cache may be null. */
    public OracleDatabaseImpl(OracleConnection conn, DescriptorCache cache,
                              MetricsCollector metrics, boolean local, boolean avoidTxnManagement) {
        String schema;
        try {
            schema = conn.getMetaData().getUserName();
        } catch (SQLException e) {
            throw new IllegalStateException("No schema for the connection", e);
        }
        colls = SCHEMAS.computeIfAbsent(schema.toUpperCase(), s -> new TreeMap<>());
    }

    public OracleDatabaseAdmin admin() {
        return new OracleDatabaseAdmin() {
            @Override
            public List<String> getCollectionNames() {
                return getCollectionNames(Integer.MAX_VALUE);
            }

            @Override
            public List<String> getCollectionNames(int limit) {
                return names(limit, null, 0);
            }

            @Override
            public List<String> getCollectionNames(int limit, String startName) {
                return names(limit, startName, 0);
            }

            @Override
            public List<String> getCollectionNames(int limit, int skip) {
                return names(limit, null, skip);
            }
        };
    }

    /** Up to limit names in order, after startName (if given), less the first skip of them. */
    private List<String> names(int limit, String startName, int skip) {
        ArrayList<String> list = new ArrayList<>();
        synchronized (colls) {
            for (String name : (startName == null) ? colls.keySet() : colls.tailMap(startName, false).keySet()) {
                if (list.size() >= limit)
                    break;
                if (skip > 0)
                    --skip;
                else
                    list.add(name);
            }
        }
        return list;
    }

    /** Null when there is no such collection. */
    public OracleCollection openCollection(String name) throws OracleException {
        synchronized (colls) {
            return colls.get(name);
        }
    }

    /** mode "NEW": null when the collection already exists. */
    public OracleCollection createCollection(String name, CollectionDescriptor desc, String mode)
        throws OracleException {
        synchronized (colls) {
            if (colls.containsKey(name))
                return null;
            TableCollectionImpl coll = new TableCollectionImpl(desc, colls);
            colls.put(name, coll);
            return coll;
        }
    }

    @Override
    public OracleDocument createDocumentFromString(String content) throws OracleException {
        return new OracleDocumentImpl(null, null, null, null, null,
                                      content.getBytes(StandardCharsets.UTF_8));
    }

    public OracleDocument createDocumentFromStream(InputStream content) throws OracleException {
        return createDocumentFromStream(null, content, null);
    }

    /** The key and the media type may be null. */
    public OracleDocument createDocumentFromStream(String key, InputStream content,
                                                   String mediaType) throws OracleException {
        try {
            return new OracleDocumentImpl(key, null, null, null, mediaType, content.readAllBytes());
        } catch (IOException e) {
            throw new OracleException("Can not read the document", e);
        }
    }
}
