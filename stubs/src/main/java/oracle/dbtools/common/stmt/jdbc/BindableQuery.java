/* Stand-in for outside code that can't be had here: the statement library's prepared query taking named bind values. */
package oracle.dbtools.common.stmt.jdbc;

import java.io.Closeable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public interface BindableQuery extends Closeable {
  void bind(Map<String, ?> values) throws SQLException;

  ResultSet executeQuery() throws SQLException;
}
