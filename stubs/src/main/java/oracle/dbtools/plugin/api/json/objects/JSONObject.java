/* Stand-in for outside code that can't be had here: the plug-in API's JSON object node; member values are String, Number, Boolean, JSONObject, JSONArray or null, and toString() gives JSON text. */
package oracle.dbtools.plugin.api.json.objects;

public interface JSONObject extends JSONNode {
  Object get(String name);

  Iterable<String> propertyNames();
}
