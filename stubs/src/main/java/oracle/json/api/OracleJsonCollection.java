/* Stand-in for outside code that can't be had here: a collection of the older store API. */
package oracle.json.api;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.json.parser.JsonPath;

public interface OracleJsonCollection {

    String getName();

    /** The collection's description as JSON text. */
    String getDescription();

    boolean isReadOnly();

    boolean isBinary();

    boolean isHeterogeneous();

    void drop() throws JsonStoreException;

    void truncate() throws JsonStoreException;

    long count() throws JsonStoreException;

    JsonCursor find() throws JsonStoreException;

    JsonCursor find(int limit) throws JsonStoreException;

    JsonCursor find(int limit, long offset) throws JsonStoreException;

    JsonCursor find(String startKey, boolean descending) throws JsonStoreException;

    JsonCursor find(String since, String until) throws JsonStoreException;

    JsonCursor find(JsonDocument qbe) throws JsonStoreException;

    JsonCursor find(JsonDocument qbe, JsonDocument projection) throws JsonStoreException;

    JsonCursor findKeys(int limit, long offset) throws JsonStoreException;

    JsonCursor findKeys(JsonDocument qbe) throws JsonStoreException;

    List<JsonDocument> findSet(Set<String> keys) throws JsonStoreException;

    JsonDocument findOne(String key) throws JsonStoreException;

    /** A length of zero or less means the whole document. */
    JsonDocument findOne(String key, long offset, int length) throws JsonStoreException;

    JsonDocument findVersion(String key, String version) throws JsonStoreException;

    JsonDocument findLastModified(String key, String since) throws JsonStoreException;

    /** Null when nothing was inserted. */
    JsonDocument insert(JsonDocument doc) throws JsonStoreException;

    List<JsonDocument> insert(Iterator<JsonDocument> docs) throws JsonStoreException;

    /** Null when there is no document with the key. */
    JsonDocument replace(String key, JsonDocument doc) throws JsonStoreException;

    boolean remove(String key) throws JsonStoreException;

    int remove(JsonDocument filter) throws JsonStoreException;

    int remove(Set<String> keys) throws JsonStoreException;

    void createIndex(String name, boolean unique, JsonPath[] columns) throws JsonStoreException;

    void dropIndex(String name) throws JsonStoreException;
}
