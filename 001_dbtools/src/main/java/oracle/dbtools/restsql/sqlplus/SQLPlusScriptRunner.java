/*
 * Runs SQL text statement by statement on the connection held in SQLDependencies. A request's SQL
 * strings are taken in order, the SQLParser splits each one into statements, and each statement is
 * executed in turn with its own JDBC Statement.
 */
package oracle.dbtools.restsql.sqlplus;

import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.restsql.SQLDependencies;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.scripting.Script;

public class SQLPlusScriptRunner {
    private final SQLDependencies sqlDeps;
    private final SQLParser sqlParser;
    public SQLPlusScriptRunner(SQLDependencies sqlDeps, SQLParser sqlParser){
        this.sqlDeps = sqlDeps;
        this.sqlParser = sqlParser;
    }
    
    public void execute(Script script){

    }
    
    public void execute (SQLRequest sqlRequest){

        for (String sql : sqlRequest.getSQLs()){
            execute(sql, sqlRequest);
        }
    }
    
    private void execute(String sql, SQLRequest sqlRequest){
        for (SQLStmt sqlStmt: sqlParser.parse(sql)){
            execute(sqlStmt, sqlRequest);
        }
    }
    
    /**
     * Runs the statement on the connection; a failing statement is logged and the next one still runs.
     */
    private void execute(SQLStmt sqlStmt, SQLRequest sqlRequest){
        // Try-with-resources closes each Statement after it runs, even when it fails, so no
        // statement objects are left open on the shared connection.
        try (Statement stmt = sqlDeps.conn.createStatement()) {
            stmt.execute(sqlStmt.getSql());
        } catch (SQLException e) {
            sqlDeps.log.warning(e);
        }
    }
}
