/*
 * Serves POST requests on the /_/sql path over secure transport, turning a submitted SQL script
 * into a JSON response. Every request first passes the service gate, which rejects all methods
 * with a service-unavailable error when the restEnabledSql.active flag was false at construction.
 * An accepted POST is checked for a JSON or SQL content type and parsed by the matching recognizer
 * into a Script. That script goes to an executor that writes its results through a JSON writer.
 */
package oracle.dbtools.restsql;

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
import oracle.dbtools.restsql.input.InputRecognizer;
import oracle.dbtools.restsql.input.JSONRecognizer;
import oracle.dbtools.restsql.input.TextRecognizer;
import oracle.dbtools.restsql.model.Script;
import oracle.dbtools.restsql.response.JSONSQLWriter;
import oracle.dbtools.restsql.response.SQLResponseWriter;
import oracle.dbtools.restsql.runner.SQLExecutor;
import oracle.dbtools.restsql.util.VersionUtil;

@Dispatches(@PathTemplate(value = "/_/sql", transport=TransportPolicy.SECURE))
@Provides
@Accepts({ "application/sql", "application/json" })
public class SQLServlet extends HttpServlet {

  private final SQLDependencies sqlDeps;
  private final boolean active;

  @Inject
  SQLServlet(SQLDependencies sqlDeps){
    this.sqlDeps = sqlDeps;
    // The flag is read once here, so a later configuration change does not reach an existing
    // servlet instance; a missing key defaults to false and keeps the service off.
    active = PrimitiveTypes.valueOf(sqlDeps.conf.get(ACTIVE_FLAG, "false"), Boolean.class);
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    if (active) {
      super.service(req, resp);
    } else {
      sqlDeps.log.warning("restsql service not active");
        // The reason carries the disabled-service message, whose arguments include the flag key
        // and product name.
        throw new ServiceUnavailableException(Reason.reason(REQUEST, ERROR_SERVICE_DISABLED)); 
    }
  }

  @Override
  @RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.ResourceModules")
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

    // Fetching the writer first commits this response to character output, so later code must
    // write through getWriter rather than getOutputStream.
    resp.getWriter();
    
    // Precedence makes this null OR (not JSON AND not SQL), and the null test comes first so
    // startsWith is never called on null; only prefixes are compared, so application/sql;
    // charset=UTF-8 passes while text/plain fails both tests.
    if (req.getContentType() == null || !req.getContentType().startsWith(ContentTypes.JSON.mediaType()) && !req
        .getContentType().startsWith(POST_REQUEST_CONTENT_TYPE_SQL)) {
      sqlDeps.log.warning("restsql POST requested with wrong content type " +req.getContentType());
      // A content-type rejection uses the same exception type as the disabled service and differs
      // only in its message.
      throw new ServiceUnavailableException(Reason.reason(REQUEST, ERROR_CONTENT_TYPE_NOT_ACCEPTED)); 
    }
    sqlDeps.log.info("restsql POST requested with contentType=" +req.getContentType());
    executePOST(req, resp);
  }

  private void executePOST(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
    // identify the kind of request, process accordingly
    Script script = null;
    InputRecognizer inputRecognizer = null;
    // JSON is tested first; both recognizers read the request body through getReader, and the JSON
    // one also receives the request itself.
    if (httpRequest.getContentType().startsWith(ContentTypes.JSON.mediaType())) {
      // JSON input
      inputRecognizer = new JSONRecognizer(httpRequest.getReader(), sqlDeps, httpRequest);
    } else if (httpRequest.getContentType().startsWith(POST_REQUEST_CONTENT_TYPE_SQL)) {
      // raw sql input
      inputRecognizer = new TextRecognizer(httpRequest.getReader(), sqlDeps);
    } else {
      sqlDeps.log.warning("restsql POST requested with wrong content type " +httpRequest.getContentType());
      throw new ServiceUnavailableException(Reason.reason(REQUEST, ERROR_CONTENT_TYPE_NOT_ACCEPTED)); 
    }
    script = inputRecognizer.getScript();
    // translate script into output (JSON)
    httpResponse.setContentType(ContentTypes.JSON.mediaType()); 
    // The writer and executor are created per request, and the executor receives the writer
    // together with the raw request and response.
    SQLResponseWriter writer = new JSONSQLWriter(httpRequest, httpResponse, sqlDeps, true, true, true, true);

    SQLExecutor sqlExecutor = new SQLExecutor(sqlDeps);
    sqlDeps.log.finest("restsql attempt to execute script");
    sqlExecutor.executeScript(script, writer, httpRequest, httpResponse);
    sqlDeps.log.finest("restsql script executed");
  }
  /**
   * Flag to control activation of the service
   */
  private static final String ACTIVE_FLAG = "restEnabledSql.active";
  
  /**
   * translatable message for error
   */
  public static final TranslatableMessage ERROR_CONTENT_TYPE_NOT_ACCEPTED =  new TranslatableMessage("ContentTypeNotAccepted");
  
  // Scope label passed to each Reason this servlet raises.
  private static final String REQUEST = "request";

  private static final String POST_REQUEST_CONTENT_TYPE_SQL = "application/sql";

  // Built once at class load from the SQLMessages bundle key, with an empty string, the flag key,
  // the word defaults and the product name as message arguments.
  private static final TranslatableMessage ERROR_SERVICE_DISABLED = new TranslatableMessage(SQLMessages.class, "DisabledServletNotAvailable", "", ACTIVE_FLAG, "defaults", VersionUtil.getVersion().getProductName());
  
  /** 
   * SerialVersion
   */
  private static final long serialVersionUID = -3850591690081091221L;

}
