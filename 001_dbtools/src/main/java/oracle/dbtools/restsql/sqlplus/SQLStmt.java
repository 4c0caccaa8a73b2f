package oracle.dbtools.restsql.sqlplus;

/**
 * One statement that a {@link SQLParser} found in SQL text.
 */
public class SQLStmt {
}
