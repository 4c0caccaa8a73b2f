/* Stand-in for outside code that can't be had here: the plug-in API's JSON tree reader (injected). */
package oracle.dbtools.plugin.api.json.objects;

import java.io.Reader;

public interface JSONObjects {
  JSONNode read(Reader reader);
}
