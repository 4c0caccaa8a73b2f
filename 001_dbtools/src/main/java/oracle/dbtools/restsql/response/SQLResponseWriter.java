/*
 * Callbacks a script executor uses to stream a response. startScript and endScript bracket the
 * whole run, startSQLProcess and endSQLProcess bracket a process, and each statement gets
 * startSQLCmd before it runs and endSQLCmd with its result afterwards.
 */
package oracle.dbtools.restsql.response;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.restsql.model.SQLCmd;
import oracle.dbtools.restsql.model.SQLProcess;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.restsql.model.SQLResult;
import oracle.dbtools.restsql.model.Script;
import oracle.dbtools.restsql.runner.SQLExecutor;

public interface SQLResponseWriter {
    void startScript(Script script) throws IOException;
    void endScript(Script script) throws IOException;
    void startSQLProcess() throws IOException;
    void endSQLProcess() throws IOException;
    void startSQLCmd(final SQLCmd sqlcmd, final SQLRequest sqlRequest, final SQLProcess sqlProcess, final ScriptRunnerContext scriptContext, final SQLExecutor.ExecutionType executionType) throws IOException;
    /**
     * Called after execution with the statement's result, request and execution type.
     */
    void endSQLCmd(final SQLCmd sqlCmd, SQLResult result, final SQLRequest sqlRequest, final ScriptRunnerContext scriptContext, final HttpServletRequest httpRequest, final SQLExecutor.ExecutionType type) throws IOException;
    /**
     * Gives the raw output stream the response is written to.
     */
    OutputStream getOut() throws IOException;
}
