package oracle.dbtools.restsql.runner;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.http.servlet.ImmutableHttpServletRequest;
import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.oracle.plsql.OraclePLSQLDataTypeFactory;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.JSONWrapBufferedOutputStream;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.restsql.SQLDependencies;
import oracle.dbtools.restsql.model.SQLCmd;
import oracle.dbtools.restsql.model.SQLCmdImpl;
import oracle.dbtools.restsql.model.SQLProcess;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.restsql.model.SQLResult;
import oracle.dbtools.restsql.model.SQLResultImpl;
import oracle.dbtools.restsql.model.Script;
import oracle.dbtools.restsql.model.bind.SQLBind;
import oracle.dbtools.restsql.response.SQLResponseWriter;
import oracle.dbtools.restsql.util.BindUtil;
import oracle.dbtools.restsql.util.binds.BatchDataValueBindConverter;
import oracle.dbtools.restsql.util.binds.CommonBindConverter;
import oracle.dbtools.restsql.util.binds.DataValueBindConverter;

/**
 * SQLExecutor.java <BR>
 * SQLExecutor class to run JAVA JDBC and sqlcl ScriptRunner from sqlplus like sql process
 * <p>
 */

public class SQLExecutor {
  private final SQLDependencies sqlDeps;
  static final String UTF_8 = "UTF-8";
  static final String RN___ = "RN___";
  static final String CURRENT_SCN___ = "CURRENT_SCN___";
  static final String JSON = "JSON";
  static final String RESTRICTLEVEL = "4";
  static final boolean SCN_ENABLED = false;

  public SQLExecutor(SQLDependencies sqlDeps) {
    this.sqlDeps = sqlDeps;
  }

  /**
   * execute restsql sql process with script runner
   * 
   * @param script script - the sql process
   * @param writer writer - response writer that writes into response output stream
   * @param httpRequest httpRequest - http request
   * @param httpResponse httpResponse - http response
   * @throws IOException
   */
  public void executeScript(Script script, SQLResponseWriter writer, HttpServletRequest httpRequest,
      HttpServletResponse httpResponse) throws IOException {
    // One context serves every process and command in the script, so SET options and VARIABLE
    // binds from earlier statements stay in force for later ones.
    ScriptRunnerContext context = setupScriptContext(writer.getOut());

    writer.startScript(script);
    
    // Processes run in script order; a failing command does not stop the loop because processCmd
    // turns its exception into a result.
    for (SQLProcess process : script) {
      executeSQLProcess(process, context, writer, httpRequest, httpResponse);
    }
    writer.endScript(script);
  }

  /**
   * 
   * @param sqlProcess - restsql sql process
   * @param context - scriptrunner context, it stores the environment variables like verify, echo,
   *        encoding
   * @param writer - output stream writer
   * @param httpRequest - http request
   * @param httpResponse - http response
   * @throws IOException
   */
  void executeSQLProcess(SQLProcess sqlProcess, ScriptRunnerContext context,
      SQLResponseWriter writer, HttpServletRequest httpRequest, HttpServletResponse httpResponse)
      throws IOException {
    // Only IOException escapes this method; it is rethrown unchanged, and the output is flushed
    // either way so partial JSON already written reaches the client.
    try {
      writer.startSQLProcess();

      for (SQLRequest sqlReq : sqlProcess) {
        // and process each sql
        if (sqlReq.getRequestType() == SQLRequest.RequestType.BATCH) {
          // Process the request's statements as one batch command
          executeSQLRequestBatchStatements(sqlReq, sqlProcess, context, writer, httpRequest,
              httpResponse);
        } else {
          // Process restsql file as script
          if (sqlReq.getSQLs().size() > 0) {
            // A non-batch request carries the whole script text as its first entry; an empty list
            // is skipped so no empty command block is written.
            executeSQLRequestsScript(sqlReq, sqlProcess, context, writer, httpRequest, httpResponse);
          }
        }
      }
      writer.endSQLProcess();
    } catch (IOException ioe) {
      handleTopErrors(ioe);
    } finally {
      writer.getOut().flush();
    }
  }

  /**
   * Process sql as statement grammar, it supports multiple sql statements
   * 
   * @param sqlReq
   * @param sqlProcess
   * @param context
   * @param writer
   * @param httpRequest
   * @param httpResponse
   * @throws IOException
   */
  private void executeSQLRequestBatchStatements(SQLRequest sqlReq, 
      SQLProcess sqlProcess,
      ScriptRunnerContext context, 
      SQLResponseWriter writer,
      HttpServletRequest httpRequest, 
      HttpServletResponse httpResponse) throws IOException {
    // A batch is run as one synthetic DML command whose statements are carried by
    // setBatchStatements, so the SQL text itself is left empty.
    ISQLCommand sqlCommand = 
        new SQLCommand(SQLCommand.StmtType.G_C_SQL, 
                       SQLCommand.StmtSubType.G_S_INSERT,
                       SQLCommand.StmtResultType.G_R_DML, 
                       true);
    
    sqlCommand.setBatchStatements(sqlReq.getSQLs());
    sqlCommand.setSQLOrig("");
    sqlCommand.setModifiedSQL("");
    // The whole batch counts as a single statement in the response.
    SQLCmd sqlCmd = new SQLCmdImpl.Builder(sqlCommand)
                                  .stmtCount(1)
                                  .build();

    processCmd(sqlCmd, sqlReq, sqlProcess, context, writer, httpRequest, httpResponse);
  }

  /**
   * Executes single sql script : it uses sql and plsql split and grammar
   * 
   * @param sqlReq - oracle.dbtools.restsql.model.SQLRequest an implementation of a Single SQL
   *        statement
   * @param sqlProcess - the sql file
   * @param context - script runner context
   * @param writer - Sql writer
   * @param httpRequest - http request
   * @param httpResponse - http response
   * @throws IOException
   */
  private void executeSQLRequestsScript(SQLRequest sqlReq, 
                                        SQLProcess sqlProcess,
                                        ScriptRunnerContext context, 
                                        SQLResponseWriter writer,
                                        HttpServletRequest httpRequest, HttpServletResponse httpResponse)
      throws IOException {

    // Only the first entry is parsed; the parser splits it into the individual SQL, PL/SQL and
    // SQL*Plus statements.
    String script = sqlReq.getSQLs().get(0);

    ScriptParser parser = getScriptParser(script);

    // This is needed for the response type, stays same in same sql process
    int stmtCount = 0;
    ISQLCommand sqlCommand = null;
    // stmtCount starts at 1 for the first parsed statement and keeps rising across the request.
    while ((sqlCommand = parser.next()) != null) {
      // we create a command for every statements

      stmtCount++;
      SQLCmd sqlCmd = new SQLCmdImpl.Builder(sqlCommand).stmtCount(stmtCount).build();

      processCmd(sqlCmd, sqlReq, sqlProcess, context, writer, httpRequest, httpResponse);
    }
  }

  /**
   * Process the user defined sql command, it is statement unit and can be SQL or
   * PLSQL or COMMANDS. EXECUTION_TYPE can be JDBC Call, Raw JDBC query or can be called with script
   * runner sqlcl
   * 
   * @param sqlcmd - oracle.dbtools.restsql.model.SQLCmd an implementation of SQL string SQLCommand
   * @param sqlReq - oracle.dbtools.restsql.model.SQLRequest an implementation of a Single SQL
   *        statement
   * @param sqlProcess - oracle.dbtools.restsql.model.SQLProcess an SQLProcess is a sequenced list
   *        of SQLCmds ready for execution
   * @param scriptContext - oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext the context of
   *        the ScriptRunner, who controls environment variables (like verify, scan, and echo) and
   *        holds the mapping of bind variables
   * @param writer - oracle.dbtools.restsql.response.SQLResponseWriter writes the command result
   * @param httpRequest - HttpServletRequest from client
   * @param httpResponse - http servlet response
   * @throws IOException
   */
  private void processCmd(SQLCmd sqlcmd, SQLRequest sqlReq, SQLProcess sqlProcess,
      ScriptRunnerContext scriptContext, SQLResponseWriter writer, HttpServletRequest httpRequest,
      HttpServletResponse httpResponse)
      throws IOException {

    // start a new statement in the JSON output stream
    ((JSONWrapBufferedOutputStream) scriptContext.getOutputStream()).newStmt();
    // Starts as SCRIPTRUNNER so endSQLCmd still receives a type if an exception occurs before the
    // type is decided.
    SQLResult result = null;
    ExecutionType executionType = ExecutionType.SCRIPTRUNNER;
    try {
      String sql = sqlcmd.getSQLCommand().getModifiedSQL();
      // Positional binds are renamed to named binds only when the request supplies binds, and the
      // rewritten SQL is stored back for every execution path.
      if (sqlReq.getBinds().size() > 0) {
        sql = BindUtil.changeBindByIndexToBindByName(sql);
        sqlcmd.getSQLCommand().setModifiedSQL(sql);
      }

      // run the command :JDBC call, JDBC query, sqlplus/scriptrunner
      executionType = getExecutionType(sqlcmd.getSQLCommand(), sqlReq);
      // The writer is told the type before execution because the response layout depends on it.
      writer.startSQLCmd(sqlcmd, sqlReq, sqlProcess, scriptContext, executionType);

      // Every path returns a result instead of throwing; the catch below only covers failures
      // outside them.
      switch (executionType) {
        case ORDSCALL:
          result = ordsJDBCCall(sqlcmd, sqlReq, scriptContext, writer, httpRequest, httpResponse);
          break;
        case ORDSQUERY:
          result = ordsQuery(sqlcmd, sqlReq, scriptContext, httpRequest);
          break;
        case SCRIPTRUNNER:
          result =
              scriptRunner(sqlcmd, sqlReq, scriptContext, writer, httpRequest, httpResponse);
          break;
        default:
          result =
              scriptRunner(sqlcmd, sqlReq, scriptContext, writer, httpRequest, httpResponse);
          break;
      }
    } catch (Exception e) {
      // don't throw the exception
      result = new SQLResultImpl.Builder().throwable(e).build();
    } finally {
      // write the command result
      writer.endSQLCmd(sqlcmd, result, sqlReq, scriptContext, httpRequest, executionType);

      // close the sql result
      Closeables.close(result);
    }

  }

  /**
   * Defines the execution type : JDBC CALL, JDBC QUERY with ResultSet and JAVA ScriptRunner for
   * sqlplus statement and commands: SET, PROMPT
   * 
   * @param sqlcmd - single SQL/PLSQL statement extracted from the input
   * @param sqlReq
   * @return
   */
  private ExecutionType getExecutionType(ISQLCommand sqlcmd, SQLRequest sqlReq) {
    ExecutionType executionType = ExecutionType.SCRIPTRUNNER;
    // Order matters: SQL*Plus commands always go to the script runner, then queries, then
    // JDBC-typed statements; batches win over complex binds, and complex PL/SQL binds force a JDBC
    // call even without JDBC emulation.
    if (sqlcmd.getStmtType() == SQLCommand.StmtType.G_C_SQLPLUS) {
      executionType = ExecutionType.SCRIPTRUNNER;
    } else if (sqlcmd.getResultsType() == SQLCommand.StmtResultType.G_R_QUERY) {
      executionType = ExecutionType.ORDSQUERY;
    } else if (sqlcmd.getStmtType() == SQLCommand.StmtType.G_C_JDBC) {
      executionType = ExecutionType.ORDSCALL;
    } else if (hasBatchStatements(sqlReq)) {
      executionType = ExecutionType.SCRIPTRUNNER;
    } else if (hasComplexDataValues(sqlReq.getBinds())) {
      // Needs complex type binds then PL/SQL calls
      executionType = ExecutionType.ORDSCALL;
    }  else if (sqlReq.getEmulateType() == SQLRequest.EmulateType.JDBC) {
      executionType = ExecutionType.ORDSCALL;
    } else {
      executionType = ExecutionType.SCRIPTRUNNER;
    }

    return executionType;
  }

  /**
   * determine is request is statement grammar : returns true for multi sql
   * 
   * @param sqlReq
   * @return
   */
  private boolean hasBatchStatements(SQLRequest sqlReq) {
    if (sqlReq.getRequestType() == SQLRequest.RequestType.BATCH) {
      return true;
    }
    return false;
  }

  /**
   * Executes with scriptRunner
   * 
   * @param sqlcmd
   * @param sqlReq
   * @param scriptContext
   * @param writer
   * @return
   * @throws IOException
   */
  private SQLResult scriptRunner(SQLCmd sqlcmd, SQLRequest sqlReq, ScriptRunnerContext scriptContext,
      SQLResponseWriter writer, HttpServletRequest httpRequest, HttpServletResponse httpResponse)
      throws IOException {
    SQLResult result = null;

    try {
      // finally, i can execute the command
      ScriptRunner runner = new ScriptRunner(sqlDeps.conn, scriptContext.getOutputStream(), scriptContext);

      // before run set binds on scriptrunnercontext
      addBindsToScriptRunnerContext(scriptContext, sqlReq);

      runner.run(sqlcmd.getSQLCommand());

      // The DML counts are read from the shared context after the run, so they describe this
      // command only if the runner sets them each time.
      int[] dmlResults = scriptContext.getDMLResult();
      result = new SQLResultImpl.Builder().dmlResults(dmlResults)
          .resultState(SQLResultImpl.ResultState.SUCCESSFUL).build();
    } catch (Throwable t) {
      result = new SQLResultImpl.Builder().throwable(t).build();
    }

    return result;
  }

  /**
   * Executes SQL query and returns SQLresult which contains an ResultSet
   * 
   * @param sqlcmd
   * @param sqlReq
   * @param scriptContext
   * @return
   * @throws ServletException
   * @throws IOException
   * @throws SQLException
   */
  public SQLResult ordsQuery(SQLCmd sqlcmd, SQLRequest sqlReq, ScriptRunnerContext scriptContext,
      HttpServletRequest httpRequest) throws ServletException, IOException, SQLException {
    SQLResult result = null;
    BindableQuery query = null;
    ResultSet rs = null;
    try {

      String sql = processSCN(sqlReq, sqlcmd.getSQLCommand().getModifiedSQL());

      Statement.Builder b = sqlDeps.stmts.query().append(sql);
      for (SQLBind bind : sqlReq.getBinds()) {
        b.parameter(bind.getName(), bind.getDataType(), bind.getAccess());
      }
      PaginationContext pc =
          new SQLPaginationContext.Builder().limit(sqlReq.getLimit().longValue())
              .itemOffset(sqlReq.getOffset().longValue()).build();


      // The request is assumed to be an ImmutableHttpServletRequest; any other type fails the cast
      // and ends up as an error result.
      ImmutableHttpServletRequest httpReq = (ImmutableHttpServletRequest) httpRequest;
      HttpServletRequest httpServletReq =
          httpReq.modify().addAttribute(PaginationContext.class.getName(), pc)
              .build();

      Statement stmt = b.build();
      PaginationState state = null;
      // The statement is wrapped for pagination before binding, so the row_offset and row_count
      // binds added in getAllBindsAndValues match the paginated SQL.
      stmt = sqlDeps.pagination.paginate(stmt, sqlReq.getPaginationMetadata());

      state = sqlDeps.pagination.startPagination(httpServletReq, sqlReq.getPaginationMetadata());

      query = sqlDeps.jdbc.query(sqlDeps.conn, stmt);
      query.bind(getAllBindsAndValues(sqlReq, scriptContext, httpRequest));
      rs = query.executeQuery();
      // The query owns the result set; closing the result closes both, including on failure when
      // rs may still be null.
      result = new SQLResultImpl.Builder().resultOwner(query).resultSet(rs)
          .paginationState(state).build();
    } catch (Throwable t) {
      result = new SQLResultImpl.Builder().resultOwner(query).resultSet(rs)
          .throwable(t).build();
    }

    return result;
  }

  /**
   * execute the sql process with JDBC call : The sql process with complex bind variables will be
   * executed with ORDS JDBC call
   * 
   * @param sqlCmd - the sql command
   * @param sqlReq - single sql statement
   * @param scriptContext - script runner context
   * @param writer - the response writer
   * @param httpRequest - http request
   * @param httpResponse - http servlet response
   * @return SQLResult result - returns an implementation of the result from an SQLRequest
   * @throws ServletException
   * @throws IOException
   * @throws SQLException
   */
  private SQLResult ordsJDBCCall(SQLCmd sqlCmd, SQLRequest sqlReq, ScriptRunnerContext scriptContext,
      SQLResponseWriter writer, HttpServletRequest httpRequest, HttpServletResponse httpResponse)
      throws ServletException, IOException, SQLException {
    SQLResult sqlResult = null;
    BindableCall call = null;
    BindableCallResults result = null;
    try {
      Statement.Builder b = sqlDeps.stmts.jdbc().append(sqlCmd.getSQLCommand().getModifiedSQL());
      for (SQLBind bind : sqlReq.getBinds()) {
        b.parameter(bind.getName(), bind.getDataType(), bind.getAccess());
      }

      Statement stmt = b.build();
      call = sqlDeps.jdbc.call(sqlDeps.conn, stmt);

      // set all the binds
      // add var binds
      Map<String, Object> allBinds = new HashMap<String, Object>();
      // SQL*Plus VARIABLE values go in first so request binds of the same name overwrite them.
      allBinds.putAll(getSQLPlusVarBinds(scriptContext));
      // add bind variables
      if (sqlReq.getBinds().size() > 0) {
        // With batch binds, each row map is bound and queued on its own and the SQL*Plus variables
        // are not bound; execute then runs the whole batch.
        if (BindUtil.hasBatchBinds(sqlReq)) {
          // batch binds, split it into maps with single values
          List<Map<String, DataValue>> maps =
              new BatchDataValueBindConverter(sqlReq.getBinds()).convertToMaps();
          for (Map<String, DataValue> map : maps) {
            call.bind(map);
            call.batch();
          }
        } else {
          allBinds.putAll(new DataValueBindConverter(sqlReq.getBinds()).convertToMap());
          call.bind(allBinds);
        }
      } else {
        call.bind(allBinds);
      }

      result = call.execute();
      // The call stays the result owner so its statement is closed together with the result.
      sqlResult = new SQLResultImpl.Builder().resultOwner(call)
          .callResults(result).build();
    } catch (Throwable t) {
      sqlResult = new SQLResultImpl.Builder().resultOwner(call)
          .callResults(result).throwable(t).build();
    }

    return sqlResult;
  }

  /**
   * Setup ScriptRunnerContext used by SQLcl ScriptRunner to execute sqlplus like commands: set,
   * prompt, spool
   * 
   * @param out - the request output stream to write response
   * @return ScriptRunnerContext - oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext the
   *         context of the ScriptRunner, who controls environment variables (like verify, scan, and
   *         echo) and holds the mapping of bind variables
   * @throws IOException
   */
  private ScriptRunnerContext setupScriptContext(OutputStream out) throws IOException {
    ScriptRunnerContext scriptContext = new ScriptRunnerContext();
    // Output is buffered, so callers must flush it; executeSQLProcess does this in its finally
    // block.
    BufferedOutputStream bos = new BufferedOutputStream(out);

    // the response default encoding
    ScriptRunnerContext.setOutputEncoding(UTF_8);
    scriptContext.setVerify(false);
    // explicitly force sqlcl to use system.out
    scriptContext.putProperty("script.runner.using.systemout", true);
    scriptContext.setSubstitutionOn(false);
    scriptContext.setJSONOutput(true);
    scriptContext.putProperty("script.runner.restrict_level", RESTRICTLEVEL);
    scriptContext.consumerRuning(true);
    // set http response output stream: must use flush
    scriptContext.setOutputStreamWrapper(bos);
    scriptContext.putProperty("sqlplus.classic.mode", Boolean.FALSE);
    // These limits are static and so apply to every formatter user in the process, not just this
    // context.
    ResultSetFormatter.setMaxLines(Integer.MAX_VALUE);
    ResultSetFormatter.setMaxRows(Integer.MAX_VALUE);
    return scriptContext;
  }

  /**
   * parser for standard and uses grammar to split file to statements
   * 
   * @param statement_text
   * @return
   * @throws IOException
   */
  private ScriptParser getScriptParser(String statement_text) throws IOException {
    InputStream in = new ByteArrayInputStream(statement_text
        .getBytes(StandardCharsets.UTF_8));
    return new ScriptParser(in);
  }

  /**
   * puts all SQL binds and SQLPlus variable binds into a map and returns
   * 
   * @param sqlReq
   * @param scriptContext
   * @param httpRequest
   * @return
   */
  private Map<String, Object> getAllBindsAndValues(SQLRequest sqlReq, ScriptRunnerContext scriptContext,
      HttpServletRequest httpRequest) {
    // add bind variables
    Map<String, Object> allBinds = new HashMap<String, Object>();
    if (sqlReq.getBinds().size() > 0) {
      allBinds.putAll(new DataValueBindConverter(sqlReq.getBinds()).convertToMap());
    }
    // add var binds
    Map<String, Object> sqlplusBinds = getSQLPlusVarBinds(scriptContext);
    for (String key : sqlplusBinds.keySet()) {
      // Unlike the JDBC call path, request binds win here and SQL*Plus variables only fill gaps.
      if (!allBinds.containsKey(key)) {
        allBinds.put(key, sqlplusBinds.get(key));
      }
    }
    Map<String, Object> params =
        sqlDeps.pagination.paginationParameters(sqlReq.getPaginationMetadata(), httpRequest);
    // Offsets are 1-based and the upper bound is exclusive with one extra row, for example offset
    // 0 and limit 25 give row_offset 1 and row_count 27, which lets the paginator detect a further
    // page.
    params.put("row_offset", sqlReq.getOffset().longValue() + 1L);
    params.put("row_count", sqlReq.getOffset().longValue() + 1L + sqlReq.getLimit().longValue() + 1L);
    // Pagination parameters are added last and overwrite any bind of the same name.
    allBinds.putAll(params);
    return allBinds;
  }

  // SCN substitution is not enabled: the sql is returned unchanged
  private String processSCN(SQLRequest sqlReq, String sql) {
    return sql;
  }

  private void addBindsToScriptRunnerContext(ScriptRunnerContext scriptContext, SQLRequest sqlReq) {
    if (BindUtil.hasBatchBinds(sqlReq)) {
      Map<String, List<DataValue>> batchList =
          new BatchDataValueBindConverter(sqlReq.getBinds(SQLBind.BindProcess.BATCH)).convertToMap();
      if (batchList != null) {
        scriptContext.setBatchVarMap(batchList);
      }
    } else if (sqlReq.getBinds().size() > 0) {
      Map<String, Bind> varMap = new CommonBindConverter(sqlReq.getBinds()).convertToMap();
      if (varMap != null) {
        scriptContext.setVarMap(varMap);
      }
    }
  }

  private void handleTopErrors(IOException exception) throws IOException {
    throw exception;
  }

  private Map<String, Object> getSQLPlusVarBinds(ScriptRunnerContext scriptContext) {

    Map<String, Object> params = new HashMap<String, Object>();
    Map<String, Bind> varBinds = scriptContext.getVarMap();

    for (String varName : varBinds.keySet()) {
      Bind bind = varBinds.get(varName);
      String value = bind.getValue();
      String type = bind.getType();
      // Names are lowercased so lookups are case-insensitive against bind names.
      String bindKey = varName.toLowerCase();

      if (type == null)
        params.put(bindKey, bind.getDataValue());
      else if (type.equalsIgnoreCase("NUMBER")) {
        // NUMBER values are parsed as BigDecimal, so fractional and large values keep their value.
        params.put(bindKey, value == null ? null : new BigDecimal(value));
      } else {
        params.put(bindKey, value);
      }
    }

    return params;
  }

  /**
   * checks for binds whose base data type is one of the supported Oracle PL/SQL data types.
   * Such binds need to be treated as JDBC call.
   * 
   * @param binds
   * @return
   */
  private boolean hasComplexDataValues(List<SQLBind> binds) {
    for (SQLBind sqlBind : binds) {
      // Does the bind SQLBind data type match any of the supported PL/SQL data types
      for (String plsqlDataType : OraclePLSQLDataTypeFactory.getInstance().getSupportedTypes()) {
        // The first bind whose base type is a supported PL/SQL type decides the result.
        if (plsqlDataType.equals(sqlBind.getDataType().getBaseDataTypeString())) {
          return true;
        }
      }
    }
    return false;
  }

  public static enum ExecutionType {
    ORDSCALL, ORDSQUERY, SCRIPTRUNNER
  }
}
