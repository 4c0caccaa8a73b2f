/* Stand-in for outside code that can't be had here: the JSON tree reader that the host hands in, over JSON-P. */
package host;

import java.io.Reader;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONNode;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;

/** Members and elements come as String, BigDecimal, Boolean, JSONObject, JSONArray or null. */
public class HostJson implements JSONObjects {
  @Override
  public JSONNode read(Reader reader) {
    try (JsonReader r = Json.createReader(reader)) {
      return (JSONNode) wrap(r.readValue());
    }
  }

  private static Object wrap(JsonValue v) {
    switch (v.getValueType()) {
      case OBJECT:
        return new Obj((JsonObject) v);
      case ARRAY:
        return new Arr((JsonArray) v);
      case STRING:
        return ((JsonString) v).getString();
      case NUMBER:
        return ((JsonNumber) v).bigDecimalValue();
      case TRUE:
        return Boolean.TRUE;
      case FALSE:
        return Boolean.FALSE;
      default:
        return null;
    }
  }

  private record Obj(JsonObject o) implements JSONObject {
    public Object get(String name) {
      return o.containsKey(name) ? wrap(o.get(name)) : null;
    }

    public Iterable<String> propertyNames() {
      return o.keySet();
    }

    @Override
    public String toString() {
      return o.toString();
    }
  }

  private record Arr(JsonArray a) implements JSONArray {
    public Iterable<Object> values() {
      return a.stream().map(HostJson::wrap).collect(Collectors.toList());
    }

    public boolean isEmpty() {
      return a.isEmpty();
    }

    @Override
    public String toString() {
      return a.toString();
    }
  }
}
