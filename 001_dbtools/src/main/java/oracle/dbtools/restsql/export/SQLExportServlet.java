/*
 * Serves authenticated POST requests that run a SQL script and stream its results back as a
 * downloadable file in a requested export format. The service method gates every request on the
 * restEnabledSql.active setting, which is read once at construction. When the service is on, a
 * POST passes through doPost, which checks the content type and hands over to executePOST.
 * executePOST picks a JSON or text recognizer to parse the script, builds a formatter from the
 * export details of the script's first request, sets the download headers, and then passes the
 * script, a formatter-backed writer and the response to SQLExecutor.
 */
package oracle.dbtools.restsql.export;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Accepts;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.IResultFormatter;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.restsql.SQLDependencies;
import oracle.dbtools.restsql.SQLMessages;
import oracle.dbtools.restsql.input.InputRecognizer;
import oracle.dbtools.restsql.input.JSONRecognizer;
import oracle.dbtools.restsql.input.TextRecognizer;
import oracle.dbtools.restsql.model.ExportDetails;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.restsql.model.Script;
import oracle.dbtools.restsql.response.ExportSQLWriter;
import oracle.dbtools.restsql.response.SQLResponseWriter;
import oracle.dbtools.restsql.runner.SQLExecutor;
import oracle.dbtools.restsql.util.StringUtil;
import oracle.dbtools.restsql.util.VersionUtil;

@Dispatches(@PathTemplate(value = "/_/sql/export",
  transport = TransportPolicy.SECURE))
@Provides
@Accepts({"application/x-www-form-urlencoded"})
@RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.Authenticated")
public class SQLExportServlet
  extends HttpServlet {
  // Injected once and handed to every recognizer, writer and executor built per request; it also
  // supplies configuration and logging.
  private final SQLDependencies sqlDeps;
  // Fixed at construction, so a later change to restEnabledSql.active in configuration does not
  // reach a running instance.
  private final boolean active;
  
  @Inject
  SQLExportServlet(SQLDependencies deps) {
    this.sqlDeps = deps;
    // A missing key defaults to "false", so the endpoint stays disabled unless configuration turns
    // it on; PrimitiveTypes converts the string to a Boolean, which is then unboxed.
    this.active = 
        
        PrimitiveTypes.valueOf(this.sqlDeps.conf.get("restEnabledSql.active", "false"), Boolean.class).booleanValue();
  }
  

  protected void service(HttpServletRequest req, HttpServletResponse resp)
    
    throws ServletException, IOException
  {
    // Applies to every HTTP method: when the service is disabled, no request reaches doPost, and
    // the client gets a service-unavailable error whose reason names the setting to enable.
    if (this.active) {
      super.service(req, resp);
    } else {
      this.sqlDeps.log.warning("rest sql export service not active");
      throw new ServiceUnavailableException(new Reason[] { Reason.reason("request", ERROR_SERVICE_DISABLED) });
    }
  }
  




  // Requires this privilege in addition to the class-level Authenticated one.
  @RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.ResourceModules")
  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
    
    throws ServletException, IOException
  {
    resp.getWriter();
    // Matching is by prefix, so a suffix such as "; charset=UTF-8" after the media type still
    // matches; any other type is refused with a service-unavailable error.
    if ((req.getContentType().startsWith(ContentTypes.JSON.mediaType())) || 
      (req.getContentType().startsWith("application/sql")) || 
      (req.getContentType().startsWith("application/x-www-form-urlencoded")))
    {


      this.sqlDeps.log.finest("restsql POST requested with contentType=" + req.getContentType());
      executePOST(req, resp);
    } else {
      this.sqlDeps.log.warning("rest sql export POST requested with wrong content type " + req.getContentType());
      throw new ServiceUnavailableException(new Reason[] { Reason.reason("request", ERROR_CONTENT_TYPE_NOT_ACCEPTED) });
    }
  }
  
  // Returns a formatter that writes straight to the response streams, configured from the script's
  // export details.
  private IResultFormatter getFormatter(Script script, HttpServletResponse resp) throws ServletException, IOException
  {
    // export options are read from the first request of the first process
    SQLRequest sr = script.iterator().next().iterator().next();
    ExportDetails exportDetails = sr.getExportDetails();
    ResultsFormatter formatter = null;
    try
    {
      // The format name is looked up in FormatRegistry; any exception during lookup or the cast is
      // turned into a ServletException that names the format.
      formatter = (ResultsFormatter)FormatRegistry.getFormatter(exportDetails.format());
    } catch (Exception e) {
      throw new ServletException("formatter not found for " + exportDetails.format());
    }
    

    // The export is started first, and the options are then copied one by one from the export
    // details.
    formatter.startExport();
    formatter.isHeader(exportDetails.header());
    formatter.setDelimiter(exportDetails.delimiter());
    formatter.setEnclosureLeft(exportDetails.leftEnclosure());
    formatter.setEnclosureRight(exportDetails.rightEnclosure());
    formatter.isSeparateDataFile(exportDetails.separateDataFile());
    formatter.setEncode(exportDetails.encoding());
    formatter.isDeployCloud(exportDetails.isDeployCloud());
    formatter.setLineTerminator(exportDetails.lineTerminator());
    formatter.setOutputStream(resp.getOutputStream());
    formatter.setTableName(exportDetails.tableName());
    // Query, data-name and commit options are set only when the formatter reports support for
    // them, so other formats ignore those request values.
    if (formatter.isQuerySupported()) {
      formatter.setQueryName(exportDetails.queryName());
      formatter.isQuerySaved(exportDetails.isQuerySaved());
    }
    
    if (formatter.isDataNameSupported()) {
      formatter.setDataName(exportDetails.dataName());
    }
    
    if (formatter.isCommitSupported()) {
      formatter.isCommit(exportDetails.isInsertCommit());
      formatter.setCommitRows(exportDetails.rowInterval().intValue());
    }
    


    // For uncompressed output the formatter is also given the response's character writer,
    // alongside the byte stream.
    if (!exportDetails.isCompressed()) {
      formatter.setOutWriter(resp.getWriter());
      formatter.setOutputStream(resp.getOutputStream());
    }
    // Any non-zero code from validateOptions stops the request before headers are set or any SQL
    // runs.
    int formatterAction = formatter.validateOptions();
    if (formatterAction != 0)
    {
      throw new ServletException("formatter options not valid");
    }
    
    return formatter;
  }
  
  // Recognizer choice repeats doPost's content-type test: JSON and form requests read the script
  // from the "data" parameter, while application/sql reads the raw request body.
  private void executePOST(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
    throws IOException, ServletException
  {
    Script script = null;
    InputRecognizer inputRecognizer = null;
    if ((httpRequest.getContentType().startsWith(ContentTypes.JSON.mediaType())) || 
      (httpRequest.getContentType().startsWith("application/x-www-form-urlencoded"))) {
      inputRecognizer = new JSONRecognizer(StringUtil.toBufferedReader(httpRequest.getParameter("data")), this.sqlDeps, httpRequest);
    }
    else if (httpRequest.getContentType().startsWith("application/sql")) {
      inputRecognizer = new TextRecognizer(httpRequest.getReader(), this.sqlDeps);
    } else {
      this.sqlDeps.log.warning("rest sql export POST requested with wrong content type " + httpRequest.getContentType());
      throw new ServiceUnavailableException(new Reason[] { Reason.reason("request", ERROR_CONTENT_TYPE_NOT_ACCEPTED) });
    }
    
    script = inputRecognizer.getScript();
    // The formatter must exist before the headers are set, because its extension names the
    // download; for example, an extension of "csv" gives the filename export.csv.
    IResultFormatter formatter = getFormatter(script, httpResponse);
    httpResponse.setContentType("application/octet-stream");
    httpResponse.setHeader("Content-Disposition", "attachment; filename=export." + formatter.getExt());
    // The writer wraps the configured formatter, so results produced by the executor reach the
    // response through it.
    SQLResponseWriter writer = new ExportSQLWriter(formatter, httpResponse, this.sqlDeps);
    SQLExecutor sqlExecutor = new SQLExecutor(this.sqlDeps);
    this.sqlDeps.log.finest("restsql attempt to execute script");
    // Runs only after the content type and disposition headers are set, so the headers come before
    // any streamed output.
    sqlExecutor.executeScript(script, writer, httpRequest, httpResponse);
    this.sqlDeps.log.finest("restsql script executed");
  }
  

  // Reason text used by both doPost and executePOST when a content type is refused.
  public static final TranslatableMessage ERROR_CONTENT_TYPE_NOT_ACCEPTED = new TranslatableMessage("ContentTypeNotAccepted");
  private static final String REQUEST = "request";
  private static final String POST_REQUEST_CONTENT_TYPE_SQL = "application/sql";
  private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
  // The arguments fill the DisabledServletNotAvailable text from SQLMessages with the setting
  // name, "defaults", and the product name from VersionUtil.
  private static final TranslatableMessage ERROR_SERVICE_DISABLED = new TranslatableMessage(SQLMessages.class, "DisabledServletNotAvailable", "", new Object[] { "restEnabledSql.active", "defaults", 
    VersionUtil.getVersion().getProductName() });
  
  private static final long serialVersionUID = -3850591690081091221L;
}
