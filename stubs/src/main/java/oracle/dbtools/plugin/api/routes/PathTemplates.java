/* Stand-in for outside code that can't be had here: the plug-in API's path template service (injected, no members used). */
package oracle.dbtools.plugin.api.routes;

public interface PathTemplates {
}
