/* Stand-in for outside code that can't be had here: the older store API's collection, over the document store's collection. */
package oracle.json.rdbms;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.json.api.JsonCursor;
import oracle.json.api.JsonDocument;
import oracle.json.api.JsonStoreException;
import oracle.json.api.OracleJsonCollection;
import oracle.json.parser.JsonPath;

/**
 * The older API's view of one collection: it works through the document store's
 * oracle.soda.rdbms.impl.TableCollectionImpl that it wraps.
 */
public class TableCollectionImpl implements OracleJsonCollection {

    private final oracle.soda.rdbms.impl.TableCollectionImpl coll;
    private boolean returnQuery = false;

    public TableCollectionImpl(oracle.soda.rdbms.impl.TableCollectionImpl coll) {
        this.coll = coll;
    }

    /** Later cursors carry the text of their query. */
    public void returnQuery() {
        returnQuery = true;
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public String getDescription() {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public boolean isReadOnly() {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public boolean isBinary() {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public boolean isHeterogeneous() {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public void drop() throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public void truncate() throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public long count() throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonCursor find() throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonCursor find(int limit) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonCursor find(int limit, long offset) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonCursor find(String startKey, boolean descending) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonCursor find(String since, String until) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonCursor find(JsonDocument qbe) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonCursor find(JsonDocument qbe, JsonDocument projection) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonCursor findKeys(int limit, long offset) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonCursor findKeys(JsonDocument qbe) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public List<JsonDocument> findSet(Set<String> keys) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonDocument findOne(String key) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonDocument findOne(String key, long offset, int length) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonDocument findVersion(String key, String version) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonDocument findLastModified(String key, String since) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonDocument insert(JsonDocument doc) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public List<JsonDocument> insert(Iterator<JsonDocument> docs) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public JsonDocument replace(String key, JsonDocument doc) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public boolean remove(String key) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public int remove(JsonDocument filter) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public int remove(Set<String> keys) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public void createIndex(String name, boolean unique, JsonPath[] columns) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public void dropIndex(String name) throws JsonStoreException {
        throw new UnsupportedOperationException("issue #7");
    }
}
