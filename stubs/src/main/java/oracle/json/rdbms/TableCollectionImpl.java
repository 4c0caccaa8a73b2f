/* Stand-in for outside code that can't be had here: the older store API's collection, over the document store's collection. */
package oracle.json.rdbms;

import static oracle.json.rdbms.JsonDatabaseImpl.call;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;

import oracle.json.api.JsonCursor;
import oracle.json.api.JsonDocument;
import oracle.json.api.JsonStoreException;
import oracle.json.api.OracleJsonCollection;
import oracle.json.parser.JsonPath;
import oracle.soda.OracleCursor;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.OracleOperationBuilder;
import oracle.soda.rdbms.impl.OracleDocumentImpl;
import oracle.soda.rdbms.impl.OracleOperationBuilderImpl;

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

    /** Errors of the store's calls that can't throw one here become IllegalStateException. */
    private static <T> T get(JsonDatabaseImpl.StoreCall<T> c) {
        try {
            return c.run();
        } catch (OracleException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private OracleOperationBuilderImpl op(String key) throws JsonStoreException {
        OracleOperationBuilder b = call(() -> coll.find());
        if (key != null)
            call(() -> b.key(key));
        return (OracleOperationBuilderImpl) b;
    }

    private static JsonCursor cursor(OracleOperationBuilder b, byte[] query, JsonObject projection)
        throws JsonStoreException {
        OracleCursor c = call(() -> b.getCursor());
        return (c == null) ? null : new JsonCursorImpl(c, query, projection);
    }

    private JsonCursor cursor(OracleOperationBuilder b) throws JsonStoreException {
        return cursor(b, null, null);
    }

    /** The filter's text as a JSON string value when query text was asked for. */
    private byte[] queryText(OracleDocument filter) throws JsonStoreException {
        if (!returnQuery)
            return null;
        String text = call(() -> filter.getContentAsString());
        return Json.createValue(text).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static List<JsonDocument> list(JsonCursor c) throws JsonStoreException {
        List<JsonDocument> docs = new ArrayList<JsonDocument>();
        for (JsonDocument d = c.next(); d != null; d = c.next())
            docs.add(d);
        return docs;
    }

    private OracleDocument spec(String json) {
        return new OracleDocumentImpl(null, null, null, null, "application/json",
                                      json.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return coll.admin().getName();
    }

    /** The metadata as JSON text. */
    @Override
    public String getDescription() {
        return get(() -> coll.admin().getMetadata().getContentAsString());
    }

    @Override
    public boolean isReadOnly() {
        return get(() -> coll.admin().isReadOnly());
    }

    @Override
    public boolean isBinary() {
        return coll.isBinary();
    }

    @Override
    public boolean isHeterogeneous() {
        return get(() -> coll.admin().isHeterogeneous());
    }

    @Override
    public void drop() throws JsonStoreException {
        call(() -> { coll.admin().drop(); return null; });
    }

    @Override
    public void truncate() throws JsonStoreException {
        call(() -> { coll.admin().truncate(); return null; });
    }

    @Override
    public long count() throws JsonStoreException {
        OracleOperationBuilder b = op(null);
        return call(() -> b.count());
    }

    @Override
    public JsonCursor find() throws JsonStoreException {
        return cursor(op(null));
    }

    @Override
    public JsonCursor find(int limit) throws JsonStoreException {
        OracleOperationBuilder b = op(null);
        return cursor(call(() -> b.limit(limit)));
    }

    @Override
    public JsonCursor find(int limit, long offset) throws JsonStoreException {
        OracleOperationBuilder b = op(null);
        return cursor(call(() -> b.skip(offset).limit(limit)));
    }

    /** Keys after startKey (before it when descending); an empty key starts at the first. */
    @Override
    public JsonCursor find(String startKey, boolean descending) throws JsonStoreException {
        OracleOperationBuilderImpl b = op(null);
        return cursor(call(() -> b.startKey(startKey, !descending, startKey.isEmpty())));
    }

    @Override
    public JsonCursor find(String since, String until) throws JsonStoreException {
        OracleOperationBuilderImpl b = op(null);
        return cursor(call(() -> b.timeRange(since, until, false)));
    }

    @Override
    public JsonCursor find(JsonDocument qbe) throws JsonStoreException {
        return find(qbe, null);
    }

    @Override
    public JsonCursor find(JsonDocument qbe, JsonDocument projection) throws JsonStoreException {
        OracleDocument filter = JsonDocumentImpl.unwrap(qbe);
        OracleOperationBuilder b = op(null);
        JsonObject proj = null;
        if (projection != null) {
            try (JsonReader reader = Json.createReader(projection.getContentStream())) {
                proj = reader.readObject();
            } catch (JsonException e) {
                throw new JsonStoreException(e);
            }
        }
        return cursor(call(() -> b.filter(filter)), queryText(filter), proj);
    }

    @Override
    public JsonCursor findKeys(int limit, long offset) throws JsonStoreException {
        OracleOperationBuilder b = op(null);
        return cursor(call(() -> b.headerOnly().skip(offset).limit(limit)));
    }

    @Override
    public JsonCursor findKeys(JsonDocument qbe) throws JsonStoreException {
        OracleDocument filter = JsonDocumentImpl.unwrap(qbe);
        OracleOperationBuilder b = op(null);
        return cursor(call(() -> b.filter(filter).headerOnly()), queryText(filter), null);
    }

    @Override
    public List<JsonDocument> findSet(Set<String> keys) throws JsonStoreException {
        OracleOperationBuilder b = op(null);
        JsonCursor c = cursor(call(() -> b.keys(keys)));
        return (c == null) ? new ArrayList<JsonDocument>() : list(c);
    }

    @Override
    public JsonDocument findOne(String key) throws JsonStoreException {
        return JsonDocumentImpl.wrap(call(() -> coll.findOne(key)));
    }

    @Override
    public JsonDocument findOne(String key, long offset, int length) throws JsonStoreException {
        return JsonDocumentImpl.wrap(call(() -> coll.findFragment(key, offset, length)));
    }

    /** With a version, null unless the document has it. */
    @Override
    public JsonDocument findVersion(String key, String version) throws JsonStoreException {
        OracleOperationBuilder b = op(key);
        if (version != null)
            call(() -> b.version(version));
        return JsonDocumentImpl.wrap(call(() -> b.getOne()));
    }

    /** Null unless the document was last modified at that time. */
    @Override
    public JsonDocument findLastModified(String key, String since) throws JsonStoreException {
        OracleOperationBuilderImpl b = op(key);
        return JsonDocumentImpl.wrap(call(() -> b.lastModified(since).getOne()));
    }

    @Override
    public JsonDocument insert(JsonDocument doc) throws JsonStoreException {
        return JsonDocumentImpl.wrap(call(() -> coll.insertAndGet(JsonDocumentImpl.unwrap(doc))));
    }

    /** All the documents or none. */
    @Override
    public List<JsonDocument> insert(Iterator<JsonDocument> docs) throws JsonStoreException {
        Iterator<OracleDocument> odocs = new Iterator<OracleDocument>() {
            public boolean hasNext() {
                return docs.hasNext();
            }

            public OracleDocument next() {
                return JsonDocumentImpl.unwrap(docs.next());
            }
        };
        List<JsonDocument> out = new ArrayList<JsonDocument>();
        for (OracleDocument d : call(() -> coll.insertAndGet(odocs)))
            out.add(JsonDocumentImpl.wrap(d));
        return out;
    }

    /** Null when there is no document with the key. */
    @Override
    public JsonDocument replace(String key, JsonDocument doc) throws JsonStoreException {
        OracleOperationBuilder b = op(key);
        return JsonDocumentImpl.wrap(call(() -> b.replaceOneAndGet(JsonDocumentImpl.unwrap(doc))));
    }

    @Override
    public boolean remove(String key) throws JsonStoreException {
        OracleOperationBuilder b = op(key);
        return call(() -> b.remove()) > 0;
    }

    @Override
    public int remove(JsonDocument filter) throws JsonStoreException {
        OracleOperationBuilder b = op(null);
        return call(() -> b.filter(JsonDocumentImpl.unwrap(filter)).remove());
    }

    @Override
    public int remove(Set<String> keys) throws JsonStoreException {
        OracleOperationBuilder b = op(null);
        return call(() -> b.keys(keys).remove());
    }

    /** The store keeps the specification {"name":..., "unique":..., "fields":[paths]}. */
    @Override
    public void createIndex(String name, boolean unique, JsonPath[] columns) throws JsonStoreException {
        JsonArrayBuilder fields = Json.createArrayBuilder();
        for (JsonPath p : columns)
            fields.add(p.toString());
        String json = Json.createObjectBuilder().add("name", name).add("unique", unique)
            .add("fields", fields).build().toString();
        call(() -> { coll.admin().createIndex(spec(json)); return null; });
    }

    @Override
    public void dropIndex(String name) throws JsonStoreException {
        String json = Json.createObjectBuilder().add("name", name).build().toString();
        call(() -> { coll.dropIndex(spec(json)); return null; });
    }
}
