package oracle.dbtools.restsql.sqlplus;

/**
 * Splits SQL text into its statements, in order.
 */
public interface SQLParser {
    /**
     * Being a single method, it can be given as a lambda, as the script runner test does.
     */
    Iterable<SQLStmt> parse(String sql);
}
