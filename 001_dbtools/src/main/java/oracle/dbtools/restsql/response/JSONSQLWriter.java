/*
 * Streams the JSON reply for a REST SQL script run straight into the servlet response. The reply
 * is a root object holding "env", an optional "version" and an "items" array, with one object per
 * statement. A statement object can hold properties, a header, the statement text, a "response"
 * array for runner output, a "result" row count, "binds", and a "resultSet" or error details.
 * Calls must nest as startScript, then startSQLCmd/endSQLCmd pairs, then endScript, because each
 * method leaves JSON objects or arrays open for a later one to close. Result sets are written by a
 * collection resource through the response's character writer rather than through the JSONWriter.
 */
package oracle.dbtools.restsql.response;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.util.Collections;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.JSONWrapBufferedOutputStream;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResource;
import oracle.dbtools.rest.resource.jdbc.JSONItemWriter;
import oracle.dbtools.rest.resource.pagination.impl.PaginationMetadataImpl;
import oracle.dbtools.restsql.SQLDependencies;
import oracle.dbtools.restsql.model.SQLCmd;
import oracle.dbtools.restsql.model.SQLConstants;
import oracle.dbtools.restsql.model.SQLProcess;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.restsql.model.SQLResult;
import oracle.dbtools.restsql.model.Script;
import oracle.dbtools.restsql.model.bind.SQLBind;
import oracle.dbtools.restsql.runner.SQLExecutor;
import oracle.dbtools.restsql.util.BindUtil;
import oracle.dbtools.restsql.util.JSONUtil;

public class JSONSQLWriter implements SQLResponseWriter {

    /**
     * Built on the response output stream once and shared by every method, so its open-structure
     * nesting spans calls.
     */
    private final JSONWriter jsonWriter;
    private final HttpServletResponse httpResponse;
    private final HttpServletRequest httpRequest;
	private final SQLDependencies sqlDeps;
    /**
     * Set once in the constructor; decides whether result sets carry column metadata.
     */
    private final boolean printResultSetMetaData;
    /**
     * When set, each statement object gets statementId, statementType and statementPos.
     */
    private final boolean printStatementHeader;
    private final boolean printStatementText;
    /**
     * When set, endSQLCmd adds a "binds" array for requests that have binds.
     */
    private final boolean printBinds;
    /**
     * Statement type reported when a command has no parsed SQL command.
     */
    final static String OTHER = "other";
    /**
     * Column names left out of every result set written here.
     */
    private final static String RN___ = "RN___";
    private final static String CURRENT_SCN___ = "CURRENT_SCN___";

	public JSONSQLWriter(HttpServletRequest httpRequest, HttpServletResponse httpResponse, final SQLDependencies sqlDeps, boolean printResultSetMetaData, boolean printStatementHeader, boolean printStatementText, boolean printBinds) throws IOException {
        JSONStreams jsonStreams = new JSONStreamsProvider();
        this.jsonWriter = jsonStreams.jsonWriter(httpResponse.getOutputStream());
        this.sqlDeps = sqlDeps;
        this.httpResponse = httpResponse;
        this.httpRequest = httpRequest;
        this.printResultSetMetaData = printResultSetMetaData;
        this.printStatementHeader = printStatementHeader;
        this.printStatementText = printStatementText;
        this.printBinds = printBinds;
    }

    @Override
    public OutputStream getOut() throws IOException {
        return httpResponse.getOutputStream();
    }

    @Override
	public void startScript(final Script script)  throws IOException {

	    // Root object stays open until endScript closes it.
	    this.jsonWriter.startObject();
        writeEnv();
        writeScriptVersion(script);
        this.jsonWriter.flush();
        // The "items" array stays open; each startSQLCmd adds one object to it.
        this.jsonWriter.propertyName("items");
	    this.jsonWriter.startArray();
        this.jsonWriter.flush();
	}

    @Override
    public void endScript(final Script script)  throws IOException {

        // Closes "items", then the root, in reverse order of opening.
        this.jsonWriter.endArray();
        this.jsonWriter.flush();
        this.jsonWriter.endObject();
        this.jsonWriter.flush();
	}

    /**
     * Process boundaries add nothing to the JSON.
     */
    public void startSQLProcess() throws IOException {

    }

    public void endSQLProcess() throws IOException {

    }

    @Override
    public void startSQLCmd(final SQLCmd sqlcmd,
                            final SQLRequest sqlRequest,
                            final SQLProcess sqlProcess,
                            final ScriptRunnerContext scriptContext,
                            final SQLExecutor.ExecutionType executionType) throws IOException {
        // The statement object stays open during execution; endSQLCmd closes it.
        this.jsonWriter.startObject();
        sqlCmdHeader(sqlcmd, sqlRequest, sqlProcess);
        this.jsonWriter.flush();
        // Opens the "response" array last, so output written during execution lands inside it.
        startSQLCmdExecution(scriptContext, sqlcmd, executionType);
    }

    @Override
	public void endSQLCmd(final SQLCmd sqlCmd, SQLResult result, final SQLRequest sqlRequest, final ScriptRunnerContext scriptContext, final HttpServletRequest httpRequest, final SQLExecutor.ExecutionType executionType) throws IOException {
		// The finally block closes the statement object even when a step fails, so later
		// statements still nest inside "items".
		try {
            // Must run first: it closes the "response" array before sibling properties are added
            // to the statement object.
            endSQLCmdExecution(sqlCmd, scriptContext, executionType);
            // Without a call result, the row counts come from the script context, and the runner's
            // extra output info is written before them.
            if (result.getCallResult() == null) {
                writeExtraScriptContext(sqlCmd, scriptContext);
                writeDMLResult(scriptContext.getDMLResult(), BindUtil.hasBatchBinds(sqlRequest));
            } else {
                writeCallResult(result.getCallResult(), BindUtil.hasBatchBinds(sqlRequest));
            }
            if (this.printBinds) {
                writeBinds(sqlRequest, scriptContext, result, httpRequest);
            }
            // Runs last, so a resultSet or error follows result and binds.
            writeResult(sqlCmd, result, scriptContext, httpRequest);

        } finally {
            this.jsonWriter.endObject();
            this.jsonWriter.flush();
        }
	}

	/**
	 * A single non-batch statement gives a scalar, anything else an array. For example, {3}
	 * without batch binds gives 3, {} or null gives 0, and {5} with batch binds gives [5].
	 */
	private void writeDMLResult(int[] dmlResults, boolean hasBinds) throws IOException {
        this.jsonWriter.propertyName("result");
        if (dmlResults == null) {
            this.jsonWriter.value(0);
        } else if (!hasBinds && (dmlResults.length <= 1)) {
            if (dmlResults.length == 1) {
                this.jsonWriter.value(dmlResults[0]);
            } else {
                this.jsonWriter.value(0);
            }
        } else {
            this.jsonWriter.startArray();
            for (int dmlResult : dmlResults) {
                this.jsonWriter.value(dmlResult);
            }
            this.jsonWriter.endArray();
        }
        this.jsonWriter.flush();
    }

    /**
     * With batch binds every rowsAffected entry is written as an array; otherwise only the first,
     * so that array needs at least one element.
     */
    private void writeCallResult(BindableCallResults callResult, boolean hasBatchbinds) {

	    this.jsonWriter.propertyName("result");
        if (hasBatchbinds) {
            this.jsonWriter.startArray();
            for (int rowsAffectedIndex = 0; rowsAffectedIndex < callResult.rowsAffected().length; rowsAffectedIndex++) {
                this.jsonWriter.value(callResult.rowsAffected()[rowsAffectedIndex]);
            }
            this.jsonWriter.endArray();
        } else {
            this.jsonWriter.value(callResult.rowsAffected()[0]);
        }
    }

    private void writeScriptVersion(final Script script) {
        // The version property is left out when the script has none.
        if (script.getVersion() != null) {
            this.jsonWriter.property("version", script.getVersion().toCanonicalString());
        }
    }

    /**
     * Requires the context's output stream to be a JSONWrapBufferedOutputStream, or the cast
     * throws ClassCastException.
     */
    private void writeExtraScriptContext(SQLCmd sqlCmd, ScriptRunnerContext scriptContext) throws IOException {
        ((JSONWrapBufferedOutputStream) scriptContext.getOutputStream()).writeExtraInfo();
        ((JSONWrapBufferedOutputStream) scriptContext.getOutputStream()).flush();
    }

	private void writeResult(final SQLCmd sqlCmd, final SQLResult result, final ScriptRunnerContext scriptContext, final HttpServletRequest httpRequest) throws IOException {
        if (result.getResultSet() != null) {
            // The comma is written by hand because the resultSet property bypasses the JSONWriter,
            // which cannot separate it from the previous property.
            httpResponse.getWriter().write(",");
            printResultSet(result.getResultSet(), result);
        }
        // Checked separately from the result set, so one statement can carry both.
        if (result.getThrowable() != null) {
            writeErrors(result.getThrowable(), sqlCmd);
        }
  	}

    private void writeErrors(Throwable t, SQLCmd sqlCmd) throws IOException {
	    // There was an error
        if (t instanceof SQLException) {
            // This is a JDBC error
            int error_code = ((SQLException)t).getErrorCode();
            // Reported one higher than getStartLine, matching startLine in statementPos; needs a
            // non-null SQL command.
            int start_line = sqlCmd.getSQLCommand().getStartLine() + 1;
            String jdbcErrorMessage = ((SQLException)t).getMessage();
            this.jsonWriter.propertyName("errorCode");
            this.jsonWriter.value(error_code);
            this.jsonWriter.propertyName("errorLine");
            this.jsonWriter.value(start_line);
            this.jsonWriter.propertyName("errorColumn");
            // The column is always reported as 0.
            this.jsonWriter.value(0);
            // The JDBC message is trimmed, so it must be non-null.
            this.jsonWriter.property("errorDetails", jdbcErrorMessage.trim());
        } else {
            // This is something else, just write it out
            this.jsonWriter.propertyName("error");
            // Non-JDBC failures get a single "error" string: the throwable's toString, a space,
            // then its localized message.
            this.jsonWriter.value(t.toString() + " " + t.getLocalizedMessage());
        }
        this.jsonWriter.flush();
    }

    private void endSQLCmdExecution(final SQLCmd sqlCmd,
                                    final ScriptRunnerContext scriptContext,
                                    final SQLExecutor.ExecutionType executionType) throws IOException {

        try {
            // Mirrors startSQLCmdExecution: only non-script-runner types fire the end listeners
            // here.
            if(executionType != SQLExecutor.ExecutionType.SCRIPTRUNNER) {
                CommandRegistry.fireEndListeners(sqlDeps.conn, scriptContext, sqlCmd.getSQLCommand());
            }
            ((JSONWrapBufferedOutputStream) scriptContext.getOutputStream()).flush();

        } finally {
            // Closes the "response" array opened in startSQLCmdExecution
            this.jsonWriter.endArray();
            // Sits in finally so the "response" array is closed even if a listener or flush
            // throws.
            this.jsonWriter.flush();
        }
    }

    private void writeBinds(SQLRequest sqlRequest, ScriptRunnerContext scriptContext, SQLResult sqlResult, HttpServletRequest httpRequest) throws IOException {


        // No "binds" property at all when the request has no binds.
        if (sqlRequest.getBinds().isEmpty()) {
            return;
        }
        try {
            this.jsonWriter.propertyName("binds");
            this.jsonWriter.startArray();
            for (SQLBind sqlBind : sqlRequest.getBinds()) {
                DataValue resultDataValue = null;
                // Out values come from the call result by bind name as given, or else from the
                // script variable map with the name upper-cased.
                if (sqlResult.getCallResult() != null) {
                    resultDataValue = (DataValue) sqlResult.getCallResult().get(sqlBind.getName());
                } else {
                    if (scriptContext.getVarMap() != null) {
                        Bind bind = scriptContext.getVarMap().get(sqlBind.getName().toUpperCase());
                        resultDataValue = null;
                        if (bind != null) {
                            resultDataValue = bind.getDataValue();
                        }
                    }
                }
                writeBind(sqlBind, resultDataValue, sqlResult);
            }
        } catch (SQLException e) {
            sqlDeps.log.warning(e);
        } finally {
            this.jsonWriter.endArray();
            this.jsonWriter.flush();
        }
    }

    private void writeBind(SQLBind sqlBind, DataValue resultDataValue, SQLResult sqlResult) throws IOException, SQLException {

        // Each property below is written only when the bind has it set.
        this.jsonWriter.startObject();
        if (sqlBind.getIndex() != null) {
            this.jsonWriter.propertyName("index");
            this.jsonWriter.value(sqlBind.getIndex());
        }
        // Names starting with "adhocbind" are left out.
        if (sqlBind.getName() != null && !sqlBind.getName().startsWith("adhocbind")) {
            this.jsonWriter.propertyName("name");
            this.jsonWriter.value(sqlBind.getName());
        }

        if (sqlBind.getDataType() != null) {
            this.jsonWriter.propertyName("data_type");
            this.jsonWriter.value(sqlBind.getDataType().getBaseDataTypeString());
        }


        // IN is the default, so mode is written only for other modes.
        if (sqlBind.getMode() != null && sqlBind.getMode() != SQLBind.BindMode.IN) {
            this.jsonWriter.propertyName("mode");
            this.jsonWriter.value(sqlBind.getMode().getJSONName());
        }

        // "batch" appears only for batch binds, so its value is always true here.
        if (sqlBind.getBindProcess() != null && sqlBind.getBindProcess() == SQLBind.BindProcess.BATCH) {
            this.jsonWriter.propertyName("batch");
            if (sqlBind.getBindProcess() == SQLBind.BindProcess.BATCH) {
                this.jsonWriter.value(Boolean.valueOf(true));
            } else {
                this.jsonWriter.value(Boolean.valueOf(false));
            }
        }

        UriRequest uriRequest = UriRequest.uriRequest(httpRequest);
        JSONItemWriter jsonItemWriter = new JSONItemWriter(sqlDeps, uriRequest, this.jsonWriter);

        // Custom properties that are JSON arrays or objects are written as nested structures;
        // other values go through the item writer.
        if (sqlBind.getProperties() != null && sqlBind.getProperties().size() > 0) {
            for (String attribute : sqlBind.getProperties().keySet()) {

                this.jsonWriter.propertyName(attribute);
                Object propertyValue = sqlBind.getProperties().get(attribute);
                if (propertyValue instanceof JSONArray || propertyValue instanceof JSONObject) {
                    JSONUtil.printJSON(this.jsonWriter, jsonItemWriter, propertyValue);
                } else {
                    jsonItemWriter.writeValue(propertyValue);
                }
            }
        }

        // A batch bind writes all input values as an array. Otherwise only the first is written,
        // and if its type name contains "RAW" it is written as null.
        if (sqlBind.getInDataValues().size() > 0) {
            this.jsonWriter.propertyName("value");
            if (sqlBind.getBindProcess() == SQLBind.BindProcess.BATCH) {
                this.jsonWriter.startArray();
                for (DataValue dataValue : sqlBind.getInDataValues()) {
                    jsonItemWriter.writeValue(dataValue);
                }
                this.jsonWriter.endArray();
            } else {
                if (sqlBind.getInDataValues().get(0).getDataType().toString().indexOf("RAW") != -1) {
                    this.jsonWriter.nullValue();
                } else {
                    jsonItemWriter.writeValue(getValue(sqlBind.getInDataValues().get(0)));
                }
            }
        }

        // Unlike the mode check above, this needs getMode to be non-null.
        if (sqlBind.getMode().hasResult()) {
            this.jsonWriter.propertyName("result");
            if (resultDataValue == null) {
                jsonItemWriter.writeValue(null);
            } else {
                Object resultObj = resultDataValue.getTypedValue(ValueType.JDBC);
                if (resultObj instanceof ResultSet) {
                    // open ref cursor handle
                    this.jsonWriter.startObject();
                    this.jsonWriter.flush();
                    printResultSet((ResultSet) resultObj, sqlResult);
                    this.jsonWriter.endObject();
                } else {
                    jsonItemWriter.writeValue(getValue(resultDataValue));
                }
            }
        }
        this.jsonWriter.endObject();
        this.jsonWriter.flush();
    }

    // Date and time values are written as their JDBC objects, everything else as the DataValue
    private Object getValue(DataValue dataValue) {
        Object jdbcValue = dataValue.getTypedValue(ValueType.JDBC);
        if (jdbcValue instanceof Timestamp || jdbcValue instanceof Date || jdbcValue instanceof Time) {
            return jdbcValue;
        }
        return dataValue;
    }

    private void printResultSet(ResultSet rs, SQLResult result) throws IOException {
        try {
            // The key is written by hand; the collection resource writes the value.
            this.httpResponse.getWriter().write("\"resultSet\":");

            PaginationState paginationState = result.getPaginationState();

            // Start pagination here when the result carries no pagination state
            if (paginationState == null) {
                // Without a state from the result, pagination starts from this request, capped by
                // the configured max rows with item-offset paging.
                paginationState = this.sqlDeps.pagination.startPagination(this.httpRequest, this.getPaginationMetadata());
            }

            // Page size equals the pagination state's limit.
            JDBCCollectionResource.Builder builder = this.getJDBCCollectionResourceBuilder(paginationState.limit());
            if (this.printResultSetMetaData) {
                builder.includeResultSetMetadata(true);
            } else {
                builder.includeResultSetMetadata(false);
            }
            builder.build().generate(this.httpRequest, this.httpResponse, rs, paginationState);
        } finally {
            // Flushed even on failure, so partial output is not left in the writer's buffer.
            this.httpResponse.getWriter().flush();
        }
    }

    private PaginationMetadata getPaginationMetadata() {
        // Max rows are read from the configuration on each call.
        return new PaginationMetadataImpl(SQLConstants.getMaxRows(this.sqlDeps.conf), PaginationStrategy.ITEM_OFFSET);
    }

    /**
     * The RN___ and CURRENT_SCN___ columns are dropped from the output, and a page holds at most
     * limit rows.
     */
    private JDBCCollectionResource.Builder getJDBCCollectionResourceBuilder(long limit) {
        // Links and editing are switched off, so rows are plain data.
        return this.sqlDeps.resources.collection()
                .createHyperLinks(false)
                .hasMetadata(false)
                .ignoreFields(new String[]{RN___, CURRENT_SCN___})
                .includeLinks(false)
                .editable(false)
                .pageSize(limit);
    }

    private void writeEnv() {
        this.jsonWriter.propertyName("env");
        this.jsonWriter.startObject();
            this.jsonWriter.propertyName("defaultTimeZone");
            // Reports the JVM default time zone ID, for example "UTC".
            this.jsonWriter.value(TimeZone.getDefault().getID());
        this.jsonWriter.endObject();
	}

    private void startSQLCmdExecution(final ScriptRunnerContext scriptContext, final SQLCmd sqlcmd, final SQLExecutor.ExecutionType executionType) throws IOException {

        // Left open for endSQLCmdExecution to close.
        this.jsonWriter.propertyName("response");
        this.jsonWriter.startArray();
        // Flushed before the begin listeners run, so the array's opening bracket is already
        // written.
        this.jsonWriter.flush();

        // The script runner fires the listeners itself, other execution types need them fired here
        if (executionType != SQLExecutor.ExecutionType.SCRIPTRUNNER) {
            CommandRegistry.fireBeginListeners(sqlDeps.conn, scriptContext, sqlcmd.getSQLCommand());
        }
    }

    private void sqlCmdHeader(final SQLCmd sqlCmd,
                              final SQLRequest sqlRequest,
                              final SQLProcess sqlProcess ) {

        // Properties are written only when the process or the request has any.
        if (!Collections.isEmpty(sqlProcess.getProperties()) || !Collections.isEmpty(sqlRequest.getProperties())) {
            writeProperties(sqlProcess.getProperties(), sqlRequest.getProperties());
        }

        if (this.printStatementHeader) {
            this.jsonWriter.propertyName("statementId");
            this.jsonWriter.value(sqlCmd.getStmtCount());
            this.jsonWriter.propertyName("statementType");
            this.jsonWriter.value(getStatementType(sqlCmd.getSQLCommand()));
            this.jsonWriter.propertyName("statementPos");
            // With no parsed command, the position is the string "unknown" instead of an object.
            if (sqlCmd.getSQLCommand() == null) {
                this.jsonWriter.value("unknown");
            } else {
                int start_line = sqlCmd.getSQLCommand().getStartLine();
                int end_line = sqlCmd.getSQLCommand().getEndLine();
                this.jsonWriter.startObject();
                this.jsonWriter.propertyName("startLine");
                // getStartLine and getEndLine are shifted up by one; for example, 0 and 2 become
                // startLine 1 and endLine 3.
                this.jsonWriter.value(start_line + 1);
                this.jsonWriter.propertyName("endLine");
                this.jsonWriter.value(end_line + 1);
                this.jsonWriter.endObject();
            }
        }
        if (this.printStatementText) {
            // Needs a non-null SQL command. Batch statements give an array of texts; otherwise the
            // original SQL is a single string.
            if(sqlCmd.getSQLCommand().getBatchStatements()!=null) {
                List<String> stmts = sqlCmd.getSQLCommand().getBatchStatements();
                this.jsonWriter.propertyName("statementText");
                this.jsonWriter.startArray();
                for (String stmt : stmts) {
                    this.jsonWriter.value(stmt);
                }
                this.jsonWriter.endArray();
            } else {
                this.jsonWriter.property("statementText", sqlCmd.getSQLCommand().getSQLOrig());
            }
        }
    }

    /**
     * Both sub-objects, "statement" from the process and "query" from the request, are always
     * written, even when a map is null or empty.
     */
    private void writeProperties(final Map<String, Object> sqlProcessProperties, final Map<String, Object> sqlRequestProperties ) {
        jsonWriter.propertyName("properties");
        jsonWriter.startObject();
        jsonWriter.propertyName("statement");
        jsonWriter.startObject();
        writeProperties(sqlProcessProperties);
        jsonWriter.endObject();
        jsonWriter.propertyName("query");
        jsonWriter.startObject();
        writeProperties(sqlRequestProperties);
        jsonWriter.endObject();
        jsonWriter.endObject();
    }

    /**
     * A null map writes nothing. A SQLException stops the remaining keys and is logged at fine
     * level.
     */
    private void writeProperties(Map<String, Object> properties) {
        if(properties != null) {
            try {
                UriRequest uriRequest = UriRequest.uriRequest(httpRequest);
                JSONItemWriter jsonItemWriter = new JSONItemWriter(this.sqlDeps, uriRequest, this.jsonWriter);
                for(String key: properties.keySet()) {
                    jsonWriter.propertyName(key);
                    jsonItemWriter.writeValue(properties.get(key));
                }

            } catch (SQLException ex) {
                this.sqlDeps.log.fine(ex);
            }
        }
     }

    private String getStatementType(ISQLCommand sqlcmd) {
	    // Falls back to OTHER when there is no parsed command.
	    if (sqlcmd == null) {
	        return OTHER;
        }
        return sqlcmd.getReadableType();
    }
}
