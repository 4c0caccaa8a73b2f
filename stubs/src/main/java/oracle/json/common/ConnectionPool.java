/* Stand-in for outside code that can't be had here: the pool of database connections (over an H2 database). */
package oracle.json.common;

import java.sql.SQLException;

import oracle.jdbc.OracleConnection;

public class ConnectionPool {

    public ConnectionPool(String url, String user, String password) {
        throw new UnsupportedOperationException("issue #6");
    }

    /** The connection of the server the code runs inside, if any. */
    public static OracleConnection defaultConnection() throws SQLException {
        throw new UnsupportedOperationException("issue #6");
    }

    public OracleConnection getConnection() throws SQLException {
        throw new UnsupportedOperationException("issue #6");
    }

    public void putConnection(OracleConnection conn) {
        throw new UnsupportedOperationException("issue #6");
    }
}
