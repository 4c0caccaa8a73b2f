package oracle.dbtools.restsql.sqlplus;

import oracle.dbtools.restsql.SQLDependencies;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.scripting.Script;

/**
 * Runs SQL text from a request by splitting each string into statements with the given parser.
 */
public class SQLPlusScriptRunner {
    private final SQLDependencies sqlDeps;
    private final SQLParser sqlParser;
    public SQLPlusScriptRunner(SQLDependencies sqlDeps, SQLParser sqlParser){
        this.sqlDeps = sqlDeps;
        this.sqlParser = sqlParser;
    }
    
    /**
     * This overload has an empty body, so a script passed here is never run.
     */
    public void execute(Script script){

    }
    
    public void execute (SQLRequest sqlRequest){

        // Strings run in request order, and each string's statements run in the order the parser
        // returns them.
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
     * This method has an empty body, so no parsed statement is run.
     */
    private void execute(SQLStmt sqlStmt, SQLRequest sqlRequest){

    }
}
