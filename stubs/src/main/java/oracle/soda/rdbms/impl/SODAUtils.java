/* Stand-in for outside code that can't be had here: the document store's helpers about the database it runs on. */
package oracle.soda.rdbms.impl;

import java.sql.SQLException;

import oracle.jdbc.OracleConnection;

public class SODAUtils {

    /** The SQL dialect level of the database. */
    public enum SQLSyntaxLevel {
        SQL_SYNTAX_UNKNOWN
    }

    /**
     * Asks the database for its version, so a connection that can't answer fails here. No
     * dialect level is known for the databases this runs on, so the level is unknown.
     */
    public static SQLSyntaxLevel getDatabaseVersion(OracleConnection conn) throws SQLException {
        conn.getMetaData().getDatabaseProductVersion();
        return SQLSyntaxLevel.SQL_SYNTAX_UNKNOWN;
    }
}
