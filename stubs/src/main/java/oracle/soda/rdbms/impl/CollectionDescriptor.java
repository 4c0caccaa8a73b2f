/* Stand-in for outside code that can't be had here: the description of a document store collection and its builder. */
package oracle.soda.rdbms.impl;

import java.io.InputStream;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonValue;

import oracle.soda.OracleException;

/**
 * The settings of a collection, written as a JSON object with the boolean members
 * "clientKeys" (the client gives each document's key; otherwise the collection makes one),
 * "heterogeneous" (documents of any media type; otherwise JSON objects only) and "readOnly".
 * Each is false when left out. "name" may be given as well (the metadata holds it) and is ignored.
 */
public class CollectionDescriptor {

    final String name;
    final boolean clientKeys;
    final boolean heterogeneous;
    final boolean readOnly;

    private CollectionDescriptor(String name, Builder b) {
        this.name = name;
        this.clientKeys = b.clientKeys;
        this.heterogeneous = b.heterogeneous;
        this.readOnly = b.readOnly;
    }

    /** Builds a descriptor from settings read or defaulted. */
    public static class Builder {

        private boolean clientKeys = false;
        private boolean heterogeneous = false;
        private boolean readOnly = false;

        public CollectionDescriptor buildDescriptor(String name) throws OracleException {
            return new CollectionDescriptor(name, this);
        }
    }

    /** A builder from a JSON collection specification; a null stream gives the standard settings. */
    public static Builder jsonToBuilder(InputStream spec) throws OracleException {
        Builder b = new Builder();
        if (spec == null)
            return b;
        try (JsonReader reader = Json.createReader(spec)) {
            for (Map.Entry<String, JsonValue> e : reader.readObject().entrySet()) {
                JsonValue v = e.getValue();
                if (e.getKey().equals("name"))
                    continue;
                boolean on = (v.getValueType() == JsonValue.ValueType.TRUE);
                // SODA collection metadata sets client keys and media types in keyColumn and
                // mediaTypeColumn objects. This stub reads only its own flat booleans and refuses
                // such objects.
                if (!on && (v.getValueType() != JsonValue.ValueType.FALSE))
                    throw new OracleException("Setting " + e.getKey() + " must be true or false");
                switch (e.getKey()) {
                case "clientKeys":    b.clientKeys = on; break;
                case "heterogeneous": b.heterogeneous = on; break;
                case "readOnly":      b.readOnly = on; break;
                default: throw new OracleException("Unknown collection setting " + e.getKey());
                }
            }
        } catch (JsonException | ClassCastException e) {
            throw new OracleException("Invalid collection specification", e);
        }
        return b;
    }

    public static Builder createStandardBuilder() {
        return new Builder();
    }

    /** The settings as jsonToBuilder reads them, with the name. */
    JsonObject toJson() {
        return Json.createObjectBuilder().add("name", name).add("clientKeys", clientKeys)
            .add("heterogeneous", heterogeneous).add("readOnly", readOnly).build();
    }
}
