/* Stand-in for outside code that can't be had here: the older store API's database, over the document store. */
package oracle.json.rdbms;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.OracleConnection;
import oracle.json.api.JsonDocument;
import oracle.json.api.JsonStoreException;
import oracle.json.api.OracleJsonCollection;
import oracle.json.api.OracleJsonDatabase;
import oracle.json.common.MetadataCache;
import oracle.json.common.MetricsCollector;

public class JsonDatabaseImpl implements OracleJsonDatabase {

    public JsonDatabaseImpl(OracleConnection conn, String account, MetadataCache cache,
                            MetricsCollector metrics) {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public OracleJsonCollection openCollection(String name) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public Properties buildCollectionProperties(InputStream spec) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public Properties getCollectionStandardProperties() {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public OracleJsonCollection createCollection(String name) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public OracleJsonCollection createCollection(String name, Properties props) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public List<String> getCollectionNames() throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public List<String> getCollectionNames(int limit) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public List<String> getCollectionNames(int limit, String startName) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public List<String> getCollectionNames(int limit, int offset) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonDocument newDocument(InputStream body, String mediaType) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonDocument newDocument(String key, InputStream body, String mediaType) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonDocument newDocument(InputStream json) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonDocument newDocument(String json) {
        throw new UnsupportedOperationException("issue #7");
    }
}
