/* Stand-in for outside code that can't be had here: the plug-in API's JSON tree node. */
package oracle.dbtools.plugin.api.json.objects;

public interface JSONNode {
}
