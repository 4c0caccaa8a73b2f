/* Stand-in for outside code that can't be had here: the pool of database connections (over an H2 database). */
package oracle.json.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentLinkedQueue;

import oracle.jdbc.OracleConnection;

public class ConnectionPool {

    private final String url;
    private final String user;
    private final String password;
    private final ConcurrentLinkedQueue<OracleConnection> idle = new ConcurrentLinkedQueue<>();

    /** Connects lazily, on the first getConnection. */
    public ConnectionPool(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /** The connection of the server the code runs inside; outside a database server there is none, and the driver manager says so. */
    public static OracleConnection defaultConnection() throws SQLException {
        return wrap(DriverManager.getConnection("jdbc:default:connection"));
    }

    /** An idle connection, or a new one when none is idle. */
    public OracleConnection getConnection() throws SQLException {
        OracleConnection conn;
        while ((conn = idle.poll()) != null)
            if (!conn.isClosed())
                return conn;
        return wrap(DriverManager.getConnection(url, user, password));
    }

    /** Takes a connection back for reuse, after undoing what it left uncommitted. */
    public void putConnection(OracleConnection conn) {
        try {
            if (!conn.isClosed()) {
                if (!conn.getAutoCommit())
                    conn.rollback();
                idle.offer(conn);
            }
        } catch (SQLException e) {
            close(conn);
        }
    }

    /** Closes the idle connections. */
    public void close() {
        OracleConnection conn;
        while ((conn = idle.poll()) != null)
            close(conn);
    }

    private static void close(Connection conn) {
        try {
            conn.close();
        } catch (SQLException e) {
            // Nothing more to release
        }
    }

    /** The driver's connection seen as an OracleConnection: every call goes to it. */
    private static OracleConnection wrap(Connection conn) {
        return (OracleConnection) Proxy.newProxyInstance(OracleConnection.class.getClassLoader(),
            new Class<?>[] { OracleConnection.class }, (proxy, method, args) -> {
                try {
                    return method.invoke(conn, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }
}
