/* Stand-in for outside code that can't be had here: the document store's helpers about the database it runs on. */
package oracle.soda.rdbms.impl;

import java.sql.SQLException;

import oracle.jdbc.OracleConnection;

public class SODAUtils {

    /** The SQL dialect level of the database. */
    public enum SQLSyntaxLevel {
        SQL_SYNTAX_UNKNOWN
    }

    public static SQLSyntaxLevel getDatabaseVersion(OracleConnection conn) throws SQLException {
        throw new UnsupportedOperationException("issue #6");
    }
}
