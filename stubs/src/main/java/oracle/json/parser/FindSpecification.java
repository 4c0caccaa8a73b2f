/* Stand-in for outside code that can't be had here: the reader of a query body (a filter, or a list of keys, with an optional projection). */
package oracle.json.parser;

import java.io.InputStream;
import java.util.HashSet;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonStructure;
import javax.json.JsonValue;

/**
 * A query body is either a JSON object, the filter (its "$project" member, if any, is the
 * projection), or a JSON array of keys, such as ["k1","k2"].
 */
public class FindSpecification {

    private HashSet<String> keys = null;
    private String projection = null;

    /** Reads the whole specification now. */
    public FindSpecification(InputStream spec) throws QueryException {
        try (JsonReader reader = Json.createReader(spec)) {
            JsonStructure body = reader.read();
            if (body instanceof JsonArray) {
                keys = new HashSet<String>();
                for (JsonValue key : (JsonArray) body)
                    keys.add(((JsonString) key).getString());
            } else {
                JsonValue proj = ((JsonObject) body).get("$project");
                if (proj != null)
                    projection = proj.toString();
            }
        } catch (JsonException e) {
            throw new QueryException("Invalid query specification: " + e.getMessage(), e);
        } catch (ClassCastException e) {
            throw new QueryException("A query is a JSON object, or a JSON array of keys as strings", e);
        }
    }

    /** True for a filter, false for a list of keys. */
    public boolean isFilter() {
        return keys == null;
    }

    /** The keys of a key list; null for a filter. */
    public HashSet<String> getKeys() {
        return keys;
    }

    /** The projection as JSON text, or null. */
    public String getProjection() {
        return projection;
    }
}
