/* Stand-in for outside code that can't be had here: the plug-in API's pull reader of JSON events. */
package oracle.dbtools.plugin.api.json;

public interface JSONReader {
  boolean hasNext();

  /** The next event, for a JSONUnmarshalEventHandler. */
  Object next();
}
