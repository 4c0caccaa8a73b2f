/* Stand-in for outside code that can't be had here: the resource layer's writer of one value (database value, date/time, number, text, map) as JSON. */
package oracle.dbtools.rest.resource.jdbc;

import java.sql.SQLException;

import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONWriter;

public class JSONItemWriter {
  private final Dependencies deps;
  private final UriRequest request;
  private final JSONWriter writer;

  public JSONItemWriter(Dependencies deps, UriRequest request, JSONWriter writer) {
    this.deps = deps;
    this.request = request;
    this.writer = writer;
  }

  public void writeValue(Object value) throws SQLException {
    throw new UnsupportedOperationException("issue #3");
  }
}
