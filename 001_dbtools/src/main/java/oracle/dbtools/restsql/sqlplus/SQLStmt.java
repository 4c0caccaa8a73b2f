package oracle.dbtools.restsql.sqlplus;

/**
 * One statement that a {@link SQLParser} found in SQL text.
 */
public class SQLStmt {
    private final String sql;

    public SQLStmt(String sql) {
        // The text is kept as given, with no trimming and no null check.
        this.sql = sql;
    }

    /** The statement's text, as the parser cut it out. */
    public String getSql() {
        return sql;
    }
}
