/* Stand-in for outside code that can't be had here: the older store API's cursor over a query. */
package oracle.json.rdbms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonValue;

import oracle.json.api.JsonCursor;
import oracle.json.api.JsonDocument;
import oracle.json.api.JsonStoreException;
import oracle.soda.OracleCursor;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.rdbms.impl.OracleDocumentImpl;

/**
 * Reads the document store's cursor. A projection, a JSON object, keeps just the top-level
 * fields it names with a value other than false.
 */
public class JsonCursorImpl implements JsonCursor {

    private OracleCursor cursor;
    private final byte[] query;
    private final JsonObject projection;

    JsonCursorImpl(OracleCursor cursor, byte[] query, JsonObject projection) {
        this.cursor = cursor;
        this.query = query;
        this.projection = projection;
    }

    /** The query text already as a JSON string value, or null. */
    public byte[] getQuery() {
        return query;
    }

    @Override
    public JsonDocument next() throws JsonStoreException {
        if (cursor == null)
            return null;
        try {
            OracleDocument doc = cursor.next();
            if ((doc == null) || (projection == null) || (doc.getContentAsByteArray() == null))
                return JsonDocumentImpl.wrap(doc);
            JsonObject obj;
            try (JsonReader reader = Json.createReader(new ByteArrayInputStream(doc.getContentAsByteArray()))) {
                obj = reader.readObject();
            }
            JsonObjectBuilder out = Json.createObjectBuilder();
            for (Map.Entry<String, JsonValue> field : projection.entrySet())
                if ((field.getValue() != JsonValue.FALSE) && obj.containsKey(field.getKey()))
                    out.add(field.getKey(), obj.get(field.getKey()));
            return new JsonDocumentImpl(new OracleDocumentImpl(doc.getKey(), doc.getVersion(),
                doc.getLastModified(), doc.getCreatedOn(), doc.getMediaType(),
                out.build().toString().getBytes(StandardCharsets.UTF_8)));
        } catch (OracleException | JsonException e) {
            throw new JsonStoreException(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (cursor != null)
            cursor.close();
        cursor = null;
    }
}
