/*
 * Streams each SQL command's result set through a supplied result formatter and ignores every
 * other point of the script lifecycle. Only endSQLCmd acts: it wraps the result set with the
 * request's row limit, gives it and the script context to the formatter, prints, and logs the row
 * count. Because the formatter writes the output, getOut hands back a stream that discards bytes.
 */
package oracle.dbtools.restsql.response;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.raptor.format.IResultFormatter;
import oracle.dbtools.raptor.format.ResultSetFormatterWrapper;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.restsql.SQLDependencies;
import oracle.dbtools.restsql.model.SQLCmd;
import oracle.dbtools.restsql.model.SQLProcess;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.restsql.model.SQLResult;
import oracle.dbtools.restsql.model.Script;
import oracle.dbtools.restsql.runner.SQLExecutor;

/**
 * Writer that exports each statement's result set through a result formatter.
 */
public class ExportSQLWriter implements SQLResponseWriter {

    /**
     * One formatter serves every command of the script, and its data provider is replaced on each
     * endSQLCmd call.
     */
    private final IResultFormatter formatter;
    private final HttpServletResponse httpResponse;
    private final SQLDependencies sqlDeps;

    public ExportSQLWriter(IResultFormatter formatter, HttpServletResponse httpResponse, SQLDependencies sqlDeps) {
        this.formatter = formatter;
        this.httpResponse = httpResponse;
        this.sqlDeps = sqlDeps;
    }

    @Override
    public void startScript(Script script) throws IOException {
        //do nothing
    }

    @Override
    public void endScript(Script script) throws IOException {
        //do nothing
    }

    @Override
    public void startSQLProcess() throws IOException {
        //do nothing
    }

    @Override
    public void endSQLProcess() throws IOException {
        //do nothing
    }

    @Override
    public void startSQLCmd(SQLCmd sqlcmd, SQLRequest sqlRequest, SQLProcess sqlProcess, ScriptRunnerContext scriptContext, SQLExecutor.ExecutionType executionType) throws IOException {
        //do nothing
    }

    @Override
    public void endSQLCmd(SQLCmd sqlCmd, SQLResult result, SQLRequest sqlRequest, ScriptRunnerContext scriptContext, HttpServletRequest httpRequest, SQLExecutor.ExecutionType executionType) throws IOException {
    	// Results without a result set produce nothing and log nothing.
    	if (result.getResultSet() != null) {
	        // Both setters run before print so that the formatter prints this command's rows and
	        // not the previous command's; the request's limit, a Number, is narrowed to an int for
	        // the wrapper.
	        this.formatter.setDataProvider(new ResultSetFormatterWrapper(result.getResultSet(), sqlRequest.getLimit().intValue()));
	        formatter.setScriptContext(scriptContext);
	        // print returns the number of rows written, which is only logged at the finest level.
	        int numRowsExported = formatter.print();
	        this.sqlDeps.log.finest(numRowsExported+" rows exported");
    	}
    }

    @Override
    public OutputStream getOut() throws IOException {
        // the formatter writes the output itself, so nothing goes to this stream
        return ByteStreams.nullOutputStream();
    }

}
