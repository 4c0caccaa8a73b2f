/* Stand-in for outside code that can't be had here: the plug-in API's transport requirement of a path. */
package oracle.dbtools.plugin.api.security.annotations;

public enum TransportPolicy {
  ANY, SECURE
}
