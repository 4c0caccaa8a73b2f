/* Stand-in for outside code that can't be had here: the plug-in API's streaming JSON writer. */
package oracle.dbtools.plugin.api.json;

import java.io.IOException;

public interface JSONWriter {
  void startObject();

  void endObject();

  void startArray();

  void endArray();

  void propertyName(String name);

  void property(String name, String value);

  void value(long value);

  void value(String value);

  void value(Number value);

  void value(Boolean value);

  void nullValue();

  void flush() throws IOException;
}
