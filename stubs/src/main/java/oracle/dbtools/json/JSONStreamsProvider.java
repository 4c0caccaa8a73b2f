/* Stand-in for outside code that can't be had here: the JSON library's streaming reader and writer. */
package oracle.dbtools.json;

import java.io.OutputStream;

import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

public class JSONStreamsProvider implements JSONStreams {
  @Override
  public JSONReader jsonReader(String text) {
    throw new UnsupportedOperationException("issue #3");
  }

  @Override
  public JSONWriter jsonWriter(OutputStream out) {
    throw new UnsupportedOperationException("issue #3");
  }
}
