/* Stand-in for outside code that can't be had here: the plug-in API's JSON stream factory. */
package oracle.dbtools.plugin.api.json;

import java.io.OutputStream;

public interface JSONStreams {
  JSONReader jsonReader(String text);

  JSONWriter jsonWriter(OutputStream out);
}
