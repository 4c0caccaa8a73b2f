/* Stand-in for outside code that can't be had here: the older store API's database, over the document store. */
package oracle.json.rdbms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.OracleConnection;
import oracle.json.api.JsonDocument;
import oracle.json.api.JsonStoreException;
import oracle.json.api.OracleJsonCollection;
import oracle.json.api.OracleJsonDatabase;
import oracle.json.common.MetadataCache;
import oracle.json.common.MetricsCollector;
import oracle.json.util.ByteArray;
import oracle.soda.OracleCollection;
import oracle.soda.OracleException;
import oracle.soda.rdbms.impl.CollectionDescriptor;
import oracle.soda.rdbms.impl.OracleDatabaseImpl;

/**
 * Collection properties hold the collection's JSON specification under "spec"; without it a
 * collection gets the standard settings.
 */
public class JsonDatabaseImpl implements OracleJsonDatabase {

    private static final String SPEC = "spec";

    private final OracleDatabaseImpl db;

    public JsonDatabaseImpl(OracleConnection conn, String account, MetadataCache cache,
                            MetricsCollector metrics) {
        db = new OracleDatabaseImpl(conn, null, metrics, true, false);
    }

    /** A call into the document store. */
    interface StoreCall<T> {
        T run() throws OracleException;
    }

    /** Runs the call, its error turned into the older API's. */
    static <T> T call(StoreCall<T> c) throws JsonStoreException {
        try {
            return c.run();
        } catch (OracleException e) {
            throw new JsonStoreException(e.getMessage(), e, e.getErrorCode(), "JSON");
        }
    }

    @Override
    public OracleJsonCollection openCollection(String name) throws JsonStoreException {
        return call(() -> view(db.openCollection(name)));
    }

    private static OracleJsonCollection view(OracleCollection coll) {
        return (coll == null) ? null
            : new TableCollectionImpl((oracle.soda.rdbms.impl.TableCollectionImpl) coll);
    }

    /** The specification is checked now. */
    @Override
    public Properties buildCollectionProperties(InputStream spec) throws JsonStoreException {
        Properties props = new Properties();
        if (spec == null)
            return props;
        byte[] text;
        try {
            text = ByteArray.loadStream(spec).toArray();
        } catch (IOException e) {
            throw new JsonStoreException(e);
        }
        call(() -> CollectionDescriptor.jsonToBuilder(new ByteArrayInputStream(text)));
        props.setProperty(SPEC, new String(text, StandardCharsets.UTF_8));
        return props;
    }

    @Override
    public Properties getCollectionStandardProperties() {
        return new Properties();
    }

    @Override
    public OracleJsonCollection createCollection(String name) throws JsonStoreException {
        return createCollection(name, new Properties());
    }

    /** Null when the collection already exists. */
    @Override
    public OracleJsonCollection createCollection(String name, Properties props) throws JsonStoreException {
        String spec = props.getProperty(SPEC);
        return call(() -> {
            CollectionDescriptor.Builder builder = (spec == null) ? CollectionDescriptor.createStandardBuilder()
                : CollectionDescriptor.jsonToBuilder(new ByteArrayInputStream(spec.getBytes(StandardCharsets.UTF_8)));
            return view(db.createCollection(name, builder.buildDescriptor(name), "NEW"));
        });
    }

    @Override
    public List<String> getCollectionNames() throws JsonStoreException {
        return call(() -> db.admin().getCollectionNames());
    }

    @Override
    public List<String> getCollectionNames(int limit) throws JsonStoreException {
        return call(() -> db.admin().getCollectionNames(limit));
    }

    @Override
    public List<String> getCollectionNames(int limit, String startName) throws JsonStoreException {
        return call(() -> db.admin().getCollectionNames(limit, startName));
    }

    @Override
    public List<String> getCollectionNames(int limit, int offset) throws JsonStoreException {
        return call(() -> db.admin().getCollectionNames(limit, offset));
    }

    @Override
    public JsonDocument newDocument(InputStream body, String mediaType) throws JsonStoreException {
        return newDocument(null, body, mediaType);
    }

    @Override
    public JsonDocument newDocument(String key, InputStream body, String mediaType) throws JsonStoreException {
        return call(() -> JsonDocumentImpl.wrap(db.createDocumentFromStream(key, body, mediaType)));
    }

    @Override
    public JsonDocument newDocument(InputStream json) throws JsonStoreException {
        return call(() -> JsonDocumentImpl.wrap(db.createDocumentFromStream(json)));
    }

    /** A document the store refuses gives an IllegalArgumentException. */
    @Override
    public JsonDocument newDocument(String json) {
        try {
            return JsonDocumentImpl.wrap(db.createDocumentFromString(json));
        } catch (OracleException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
