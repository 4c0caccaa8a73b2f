/* Stand-in for outside code that can't be had here: a database of the older store API. */
package oracle.json.api;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public interface OracleJsonDatabase extends JsonDatabase {

    /** Null when there is no such collection. */
    OracleJsonCollection openCollection(String name) throws JsonStoreException;

    Properties buildCollectionProperties(InputStream spec) throws JsonStoreException;

    Properties getCollectionStandardProperties();

    OracleJsonCollection createCollection(String name) throws JsonStoreException;

    OracleJsonCollection createCollection(String name, Properties props) throws JsonStoreException;

    List<String> getCollectionNames() throws JsonStoreException;

    List<String> getCollectionNames(int limit) throws JsonStoreException;

    List<String> getCollectionNames(int limit, String startName) throws JsonStoreException;

    List<String> getCollectionNames(int limit, int offset) throws JsonStoreException;

    JsonDocument newDocument(InputStream body, String mediaType) throws JsonStoreException;

    JsonDocument newDocument(String key, InputStream body, String mediaType) throws JsonStoreException;

    JsonDocument newDocument(InputStream json) throws JsonStoreException;
}
