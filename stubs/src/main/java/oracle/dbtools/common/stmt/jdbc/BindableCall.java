/* Stand-in for outside code that can't be had here: the statement library's prepared call taking named bind values, singly or in batches. */
package oracle.dbtools.common.stmt.jdbc;

import java.io.Closeable;
import java.sql.SQLException;
import java.util.Map;

public interface BindableCall extends Closeable {
  void bind(Map<String, ?> values) throws SQLException;

  /** Queues the bound values as one batch row. */
  void batch() throws SQLException;

  BindableCallResults execute() throws SQLException;
}
