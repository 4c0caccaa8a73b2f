/* Stand-in for outside code that can't be had here: the driver's connection type, a plain JDBC connection. */
package oracle.jdbc;

import java.sql.Connection;

public interface OracleConnection extends Connection {
}
