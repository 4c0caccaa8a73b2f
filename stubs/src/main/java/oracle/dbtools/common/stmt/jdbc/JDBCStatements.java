/* Stand-in for outside code that can't be had here: the statement library's JDBC execution of statements (injected). */
package oracle.dbtools.common.stmt.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.stmt.Statement;

public interface JDBCStatements {
  BindableQuery query(Connection conn, Statement stmt) throws SQLException;

  BindableCall call(Connection conn, Statement stmt) throws SQLException;
}
