/* Stand-in for outside code that can't be had here: the resource layer's base of JDBC service dependencies, which holds the log and the JSON streams. */
package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.Hyperlinks;
import oracle.dbtools.rest.resource.ResourceIdentifiers;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

public class Dependencies {
  public final Log log;
  public final JSONStreams json;

  public Dependencies(Log log, JSONStreams json, ResourceIdentifiers ids, ResultSets resultSets, JDBCPagination pagination, Hyperlinks links) {
    this.log = log;
    this.json = json;
  }
}
