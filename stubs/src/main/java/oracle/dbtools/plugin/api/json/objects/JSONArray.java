/* Stand-in for outside code that can't be had here: the plug-in API's JSON array node. */
package oracle.dbtools.plugin.api.json.objects;

public interface JSONArray extends JSONNode {
  Iterable<Object> values();

  boolean isEmpty();
}
