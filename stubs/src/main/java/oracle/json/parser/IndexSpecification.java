/* Stand-in for outside code that can't be had here: the reader of an index specification for the older store API. */
package oracle.json.parser;

import java.io.InputStream;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonValue;

/**
 * An index specification is a JSON object: {"name":"ageIndex","unique":false,"fields":["age","address.city"]}.
 * Only the name is needed to drop an index.
 */
public class IndexSpecification {

    private final InputStream spec;
    private boolean unique = false;
    private JsonPath[] columns = new JsonPath[0];

    public IndexSpecification(InputStream spec) {
        this.spec = spec;
    }

    /** Reads the specification; returns the index name (null if none). */
    public String parse() throws QueryException {
        try (JsonReader reader = Json.createReader(spec)) {
            JsonObject obj = reader.readObject();
            unique = obj.getBoolean("unique", false);
            JsonArray fields = obj.containsKey("fields") ? obj.getJsonArray("fields") : JsonValue.EMPTY_JSON_ARRAY;
            columns = new JsonPath[fields.size()];
            for (int i = 0; i < columns.length; i++)
                columns[i] = new JsonPath(fields.getString(i).split("\\."));
            return obj.getString("name", null);
        } catch (JsonException e) {
            throw new QueryException("Invalid index specification: " + e.getMessage(), e);
        } catch (ClassCastException e) {
            throw new QueryException("An index specification has a string name and an array of field paths", e);
        }
    }

    public boolean isUnique() {
        return unique;
    }

    public JsonPath[] getColumns() {
        return columns;
    }
}
