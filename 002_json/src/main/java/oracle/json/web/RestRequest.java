package oracle.json.web;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdbc.OracleConnection;
import oracle.json.common.ArgumentList;
import oracle.json.common.CommandArgument;
import oracle.json.common.Configuration;
import oracle.json.common.ConnectionPool;
import oracle.json.common.LobInputStream;
import oracle.json.common.LogFormatter;
import oracle.json.common.Message;
import oracle.json.common.MetricsCollector;
import oracle.json.common.ResourceManager;
import oracle.json.common.SessionState;
import oracle.json.common.SharedServices;
import oracle.json.logging.OracleLog;
import oracle.json.rest.ProtocolConstants;
import oracle.json.rest.RequestCaller;
import oracle.json.rest.RestHandler;
import oracle.json.rest.RestResponse;
import oracle.json.rest.SodaRestHandler;
import oracle.json.rest.UriParser;
import oracle.json.util.ComponentTime;
import oracle.json.util.MimeTypeLookup;
import oracle.json.util.ReaderInputStream;
import oracle.json.util.UriTools;
import oracle.soda.rdbms.impl.cache.CacheOfDescriptorCaches;

/**
This is the main entry point from a Java Servlet environment, to the
support for SODA-over-REST.
The application should create an object of type RestRequest for
each request, and invoke it with an HTTP request and response object.
*/

public class RestRequest
    implements RequestCaller, MimeTypeLookup
{
    // Headers that are for caching
    private static final String MODIFIED_SINCE_HEADER = "If-Modified-Since";
    private static final String ETAG_HEADER = "If-None-Match";
    private static final String VERSION_HEADER = "If-Match";

    // Default unsized buffer size
    private static final int FETCH_BUFFER_SIZE = 65536;
    private static final Logger log =
            Logger.getLogger(RestRequest.class.getName());
    private final LogFormatter logfmt;

    private final SharedServices shared;
    private final Configuration conf;
    private final SessionState session;
    private final ResourceManager rmgr;
    private final MetricsCollector metrics;

    // Servlet Context
    private ServletContext srvctx;
    // Servlet request and response objects
    private HttpServletRequest request;
    private HttpServletResponse response;

    // Header caches
    private String eTag;
    private String modifiedSince;

    private String encoding;
    private String appname;     // application name
    private String svcpattern;
    private String svcname;
    private String svcversion;
    // Database account name
    private String account;
    private String cmdpath;	// REST command path (below appname)
    private String collname;	// Collection name
    private String dockey;
    private String[] extraSteps;
    private boolean trailSlash;

    private String bodyMimeType;
    private InputStream body;   // Body stream of POST/PUT arguments
    private ArgumentList args;  // Parsed multipart arguments

    private boolean ordsCall;
    private OracleConnection conn;
    private String matchedPath;
    private Charset charset;
    private boolean useDefaultConnection;

    // Name for a body argument
    private static final String BODY_ARG_NAME = "body";

/**
 * Create a REST request 
 *
 * @param shared        A reference for the shared global cache
 */
RestRequest(SharedServices shared)
{
    this(shared,null);
}

/**
 * Create a REST request 
 *
 * @param session        The session state
 */
RestRequest(SharedServices shared, SessionState session)
{
    this(shared, session, null);
}

RestRequest(SharedServices shared, SessionState session,
            MimeTypeLookup lookup)
{
    // Every per-request field starts null or false except useDefaultConnection, which starts true.
    // conf is null when shared is null.
    logfmt = new LogFormatter(log);
    metrics = new MetricsCollector();
    srvctx = null;

    eTag = null;
    modifiedSince = null;
    encoding = null;
    appname = null;
    svcpattern = null;
    svcname = null;
    svcversion = null;
    account = null;
    cmdpath = null;
    collname = null;
    dockey = null;
    extraSteps = null;
    trailSlash = false;
    useDefaultConnection = true;
    bodyMimeType = null;
    body = null;
    args = null;
    ordsCall = false;
    conn = null;
    matchedPath = null;
    charset = null;

    this.shared = shared;
    this.conf = (shared == null) ? null : shared.getConfiguration();
    this.session = session;
    this.rmgr = new ResourceManager();
}

/**
 * Constructor for use under ORDS
 */
public RestRequest(SharedServices shared, OracleConnection conn,
                   String svcpattern, String matchedPath)
{
    this(shared, null, null);

    this.ordsCall = true;
    // Without a supplied connection, an ORDS request still uses the default connection. svcversion
    // "latest" is replaced by the parsed version, since svcpattern is then checked in runRequest.
    this.useDefaultConnection = (conn == null);
    this.conn = conn;
    this.svcpattern = svcpattern;
    this.svcversion = "latest";
    this.matchedPath = matchedPath;
}

/**
 * Set the response content type
 */
private void setEncodedContentType(String type)
{
    // The charset parameter is always utf-8, whatever encoding the request set.
    response.setContentType(type + "; charset=" + "utf-8");
}

/**
 * Escape text for inclusion in an HTML page
 */
private static String escapeHtml(String text)
{
    // "&" is replaced first so the entities made by the later replacements are not escaped again:
    // "<" becomes "&lt;", not "&amp;lt;".
    return text.replace("&", "&amp;").replace("<", "&lt;")
               .replace(">", "&gt;").replace("\"", "&quot;");
}

/**
 * Error page for HTML 
 */
private void showErrorPageHtml(Exception ex)
    throws IOException
{
    setEncodedContentType( "text/html" );
    // This page reports the failure with status 200 and the full stack trace. runRequest picks it
    // only when tracing or debug is on.
    response.setStatus(HttpServletResponse.SC_OK);
    PrintWriter w = response.getWriter();

    w.println("<html><head><title>REST Error Page</title></head>");
    w.println("<body bgcolor=\"#ffffff\" text=\"#c00000\">");
    w.println("<p>" + escapeHtml(ex.toString()) + "</p>");
    w.println("<b><pre>");
    w.print(escapeHtml(stackTraceToString(ex)));
    w.println("</pre></b>");
    w.println("</body></html>");

    w.flush();
    w.close();
}

static String stackTraceToString(Throwable ex)
{
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    ex.printStackTrace(pw);
    return sw.toString();
}

/**
 * Error page for JSON 
 */
private void showErrorPageJson(Exception ex)
    throws IOException
{
    response.setContentType("application/json");
    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

    if (log.isLoggable(Level.SEVERE)) {
        log.severe(stackTraceToString(ex));
    }

    JsonObjectBuilder ob = Json.createObjectBuilder();
    ob.add("status", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    // String.valueOf turns a null message into the text "null", since the JSON builder rejects
    // null values.
    ob.add("message", String.valueOf(ex.getMessage()));

    PrintWriter w = response.getWriter();
    JsonWriter jsw = Json.createWriter(w);
    jsw.writeObject(ob.build());
    jsw.close();

    w.close();
}

/**
 * Determine whether (or not) binary data should be sent as text
 *
 * @param mime_type      The MIME type of the content
 *
 * @return               True or false
 */
private boolean isTextMedia(String mime_type)
{
    // Matches are whole and case-insensitive, so a type with parameters such as "text/html;
    // charset=utf-8" does not count as text.
    if (mime_type.equalsIgnoreCase("text/html") ||
        mime_type.equalsIgnoreCase("text/xml") ||
        mime_type.equalsIgnoreCase("text/plain")
       ) {
        return true;
    }

    return false;
}

/**
 * Send a formatted error - either in JSON or MIME-specific.
 */
private void sendFormattedError(int code, String text, String mime)
    throws IOException
{
    response.setContentType(UriTools.sanitizeHeader(mime));
    response.setStatus(code);

    ServletOutputStream os = response.getOutputStream();

    if (text != null) {
        byte ob[] = text.getBytes(Configuration.DEFAULT_CHARSET);
        os.write(ob,0,ob.length);
    }

    boolean sendCrLf = false;
    // A null type, JSON and the three text types ask for a closing CR/LF, which endOutputStream
    // writes only on the default connection.
    if (mime == null) {
        sendCrLf = true;
    } else if (mime.equalsIgnoreCase("application/json")) {
        sendCrLf = true;
    } else if (isTextMedia(mime)) {
        sendCrLf = true;
    }

    endOutputStream(os, sendCrLf);
}

/**
 * Error output as a JSON object 
 */
public static void sendJsonError(int code, String text,
				 HttpServletResponse response)
    throws IOException
{
    response.setContentType("application/json");
    response.setStatus(code);

    JsonObjectBuilder builder = Json.createObjectBuilder();

    builder.add("type", ProtocolConstants.codeToUri(code));
    builder.add("status", code);
    builder.add("title", ProtocolConstants.getStatusString(code));
    // detail is omitted rather than added as null, which the builder would reject.
    if (text != null) {
        builder.add("detail", text);
    }

    PrintWriter pw = response.getWriter();
    JsonWriter jsw = Json.createWriter(pw);

    jsw.writeObject(builder.build());

    jsw.close();
    pw.close();
}

private static byte[] CRLF = new byte[] { 13, 10 };

private void endOutputStream(ServletOutputStream os, boolean endLine)
    throws IOException
{
    if (os != null) {
        os.flush();

        // On the default connection, text output ends with a CR/LF pair

        if (useDefaultConnection && endLine) {
            // These two bytes follow the content. Every setContentLength call in this class is
            // guarded by !useDefaultConnection, so no declared length is ever exceeded.
            log.warning("Forced a CR/LF pair to the output");
            os.write(CRLF);
        }

        os.close();
    }
}

/**
 * Send content out as a stream.
 */
private void sendStream(InputStream is, int length, String mime, int code)
    throws IOException
{
    boolean endLine = false;

    if (mime != null) {
        log.fine(logfmt.debug("Sending a response of type [%s]", mime));

        boolean isJson = mime.equalsIgnoreCase("application/json");

        if (!isJson) {
            endLine = isTextMedia(mime);
        }

        if (endLine) {
            setEncodedContentType(mime);
        } else {
            response.setContentType(UriTools.sanitizeHeader(mime));
        }

        if (isJson) {
            endLine = true;
        }
    }

    // Sending the content length avoids chunk-mode transport

    if (length < 0) {
        log.fine("Sending response of unknown length");
    } else if (!useDefaultConnection) {
        // Content-Length is declared only off the default connection. That is also the only case
        // where endOutputStream never appends a CR/LF, so a declared length always matches the
        // bytes written.
        log.fine("Sending content length " + length);
        response.setContentLength(length);
    } else {
        log.fine("Content length " + length + " not sent");
    }

    if (code <= 0) {
        code = HttpServletResponse.SC_OK;
    }

    response.setStatus(code);

    // Create a buffer for writing

    int total = 0;

    int bufSize = FETCH_BUFFER_SIZE;

    if ((length > 0) && (bufSize > length)) {
        bufSize = length;
    }

    byte buffer[] = new byte[bufSize];

    ServletOutputStream os = response.getOutputStream();

    // Sized reads stop once total reaches length. Unsized reads (length < 0) run until read
    // returns -1 and always ask for a full 65536-byte buffer. For length 100000 the buffer is
    // 65536 bytes: the first read asks for 65536, and later reads ask for at most the 34464 bytes
    // still due.
    while ((length < 0) || (total < length)) {
        if (length < 0) {
            bufSize = FETCH_BUFFER_SIZE;
        } else if (bufSize > length - total) {
            bufSize = length - total;
        }

        int nRead = is.read(buffer, 0, bufSize);

        if (nRead < 0) {
            break;
        }

        // The next sized read asks for no more than this one returned
        bufSize = nRead;

        total += nRead;
        metrics.startTiming();
        os.write(buffer, 0, nRead);
        metrics.recordStreamWrite(nRead);
    }

    is.close();
    metrics.startTiming();
    endOutputStream(os, endLine);
    metrics.recordStreamWrite(0);

    log.fine("Wrote " + total + " bytes to the output stream");
}

/**
 * Send an error response to the output
 */
private void sendError(int code, String text, String mime)
    throws IOException
{
    // Success, redirect and 304 codes get a bare status with an empty body. Every other code gets
    // an error body, a JSON problem object when no MIME type is given.
    switch (code) {
    case HttpServletResponse.SC_OK:
    case HttpServletResponse.SC_CREATED:
    case HttpServletResponse.SC_ACCEPTED:
    case HttpServletResponse.SC_NO_CONTENT:
    case HttpServletResponse.SC_MOVED_PERMANENTLY:
    case HttpServletResponse.SC_MOVED_TEMPORARILY:
    case HttpServletResponse.SC_NOT_MODIFIED:
        break;
    default:
        log.info("Sending error code " + code);

        if (mime == null) {
            sendJsonError(code, text, response);
        } else {
            sendFormattedError(code, text, mime);
        }

        return;
    }

    response.setStatus(code);
    if (!useDefaultConnection) {
        response.setContentLength(0);
    }

    ServletOutputStream os = response.getOutputStream();
    if (ordsCall) {
        os.flush();
    }
    os.close();
}
private void sendError(int code, String text)
    throws IOException
{
    sendError(code, text, null);
}

/**
 * Send an empty response of a particular type 
 */
private void sendEmpty(String mime, int code)
    throws IOException
{
    if (mime != null) {
        response.setContentType(UriTools.sanitizeHeader(mime));
    }

    sendError(code, null);
}

/**
 * Send a redirect in different way depending on the method 
 */
private void sendRedirect(HttpServletResponse response,
                          String location, boolean needHeader)
    throws IOException
{
    String new_location =
	    response.encodeRedirectURL(location);

    response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);

    if (needHeader) {
        response.setHeader("Location", new_location);
        if (!useDefaultConnection) {
            response.setContentLength(0);
            }
        ServletOutputStream os = response.getOutputStream();
        endOutputStream(os, /*endline*/ true);
    } else {
        // The container's sendRedirect sets its own status and Location and commits the response.
        // With needHeader, Location is written directly instead, ending with CR/LF on the default
        // connection.
        response.sendRedirect(new_location);
    }
}

/**
 * Set the date-modified response header.
 */
private void setLastModified(HttpServletResponse response,
			     String redoTime)
    throws IOException
{
    if (redoTime == null) {
        return;
    }

    Date date = new ComponentTime(redoTime).toDate();

    if (date != null) {
        response.setDateHeader("Last-Modified", date.getTime());
    } else {
        // An unparseable redo time is only logged, and Last-Modified is then omitted.
        log.warning(logfmt.warn("Failed format conversion for %s", redoTime));
    }
}

/**
 * Set the Etag response header
 */
private void setEtag(HttpServletResponse response, String etag)
    throws IOException
{
    if (etag == null) {
        return;
    }

    response.setHeader("ETag", UriTools.sanitizeHeader(etag));
}

/**
 * Set the cache control response header
 */
private void setCacheControl(HttpServletResponse response, boolean doCache)
{
    String value;
    if (doCache) {
        // A cached result may be kept privately but is revalidated each time, and ETag and
        // Last-Modified are added by the caller. Any other success may not be stored.
        value = "private,must-revalidate,max-age=0";
    } else {
        value = "no-cache,must-revalidate,no-store,max-age=0";
    }

    response.setHeader("Cache-Control", value);
}

/**
 * Set the servlet context.
 */
public void setServletContext(ServletContext context)
{
    this.srvctx = context;
}

/**
 * Update response headers with those from a result. 
 */
private void setHeaders(RestResponse result)
{
    for (Map.Entry<String, String> h : result.getHeaders()) {
        response.setHeader(h.getKey(), UriTools.sanitizeHeader(h.getValue()));
    }
}

/**
 * Set the character encoding of the request.
 */
public void setEncoding(String charset_spec)
{
    encoding = charset_spec;
}

/**
 * Send an internal configuration error to the client. 
 */
private void sendConfigError(String where) throws IOException
{
    int code = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    Message mid = Message.EX_INVALID_CONFIG;
    sendError(code, RestResponse.formatMessage(code, mid.getKey(),
                                               mid.get(where), null),
	      "application/json");
}

/**
 * Send account name mismatch error to the client.
 */
private void sendAccountError(String account, String schema)
    throws IOException
{
    int code = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    Message mid = Message.EX_UNKNOWN_ACCOUNT;
    sendError(code, RestResponse.formatMessage(code, mid.getKey(),
                                               mid.get(account, schema), null),
	      "application/json");
}

/**
 * Send an encoding error to the client. 
 */
private void sendEncodingError(Message mid, Exception ex)
    throws IOException
{
    int code = HttpServletResponse.SC_BAD_REQUEST;
    sendError(code, RestResponse.formatMessage(code, mid.getKey(), mid.get(encoding), ex),
	      "application/json");
}

private void sendBadMediaError(String type)
    throws IOException
{
    int code = HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE;

    Message mid = Message.EX_UNSUPPORTED_MEDIA;
    sendError(code, RestResponse.formatMessage(code, mid.getKey(), mid.get(type), null),
	      "application/json");
}

private boolean isTracingConfigured()
{
    // Tracing is on only when the system property tracerest is "true", in any letter case.
    String result = System.getProperty("tracerest", null);

    if (result == null) {
        return false;
    }

    return result.equalsIgnoreCase("true");
}

/**
 * Run a Servlet request.
 *
 *@param request         The HTTP servlet request
 *@param response        The HTTP servlet response
 *@param method          The HTTP method specification code
 */

public void runRequest(HttpServletRequest request,
                       HttpServletResponse response, int method)
    throws IOException, ServletException
{
    OracleLog.enableLogging();

    this.request = request;
    this.response = response;

    boolean debugMode = isTracingConfigured();

    if (conf != null) {
        if (conf.getDebugSetting()) {
            debugMode = true;
        }

        String containerType = conf.getContainerType();

        // A container type other than "database" switches off the default connection. With no
        // configuration or no container type, the constructor's choice stays.
        if ((containerType != null) &&
            !containerType.equalsIgnoreCase("database")) {
            useDefaultConnection = false;
        }
    }

    // The service pattern from configuration applies only when the ORDS constructor did not set
    // one. A pattern without a version gets "latest".
    if ((conf != null) && (svcpattern == null)) {
        svcpattern = conf.getServiceName();
        svcversion = conf.getServiceVersion();
        if ((svcpattern != null) && (svcversion == null)) {
            svcversion = "latest";
        }
    }

    log.info(logfmt.info("Running JSON/REST request %s",
			 ProtocolConstants.methodCodeToName(method)));
    metrics.startTiming();

    // An absent encoding means utf-8. Any other name must resolve to a Charset, or the request
    // ends with 400.
    if (encoding == null) {
        encoding = "utf-8";
    } else if (!encoding.equalsIgnoreCase("utf-8")) {
        try {
            charset = Charset.forName(encoding);
        } catch (UnsupportedCharsetException ex) {
            log.warning(ex.toString());
            sendEncodingError(Message.EX_UNKNOWN_ENCODING, ex);
            return;
        }
    }

    if (charset == null) {
        charset = Configuration.DEFAULT_CHARSET;
    }

    // Scheme input from the browser

    String scheme = request.getScheme();
    int port = request.getServerPort();
    String server = request.getServerName();

    String pathinfo = request.getPathInfo();

    String servletPath = request.getServletPath();

    String requestUri = request.getRequestURI();
    String queryString = request.getQueryString();

    boolean foundcontext = true;

    String ctxpath = request.getContextPath();

    if (ordsCall) {
        log.fine(logfmt.debug("ORDS matched path %s", matchedPath));
    }

    // If the context path containing the REST interface is given...

    if (ctxpath != null) {
        appname = ctxpath;
        // cmdpath comes from the undecoded request URI, so percent escapes reach the parser, and
        // bad ones end the request as EX_BAD_HEX_VALUES. For the root context getContextPath
        // returns "", so cmdpath is then the whole URI.
        cmdpath = requestUri.substring(ctxpath.length());

    // Without a context path, only the default connection can go on

    } else if (!useDefaultConnection) {
        sendConfigError("undefined Context Path");
        return;

    // Otherwise the servlet path is required

    } else if ((servletPath == null) || (servletPath.length() == 0)) {
        sendConfigError("undefined Servlet Path");
        return;
    } else {
        appname = servletPath;
        cmdpath = pathinfo;
        foundcontext = false;
    }

    /*
     * If context is retrieved and servletPath is not the null string, the
     * servlet path may still be a prefix of the command path.
     */

    if (!ordsCall && foundcontext && (servletPath != null) &&
        (servletPath.length() > 0) && cmdpath.startsWith(servletPath)) {
        // With context path "/ords", servlet path "/soda" and URI "/ords/soda/latest/emp", appname
        // becomes "/ords/soda" and cmdpath "/latest/emp". ORDS calls skip this and keep the
        // servlet path in cmdpath.
        appname = appname + servletPath;
        cmdpath = cmdpath.substring(servletPath.length());
    }

    if (useDefaultConnection) {
        server = null;
    }

    StringBuilder sb = new StringBuilder(100);

    if (server != null) {
        sb.append(scheme);
        sb.append("://");
        sb.append(server);

        if (port > 0) {
            sb.append(":");
            sb.append(Integer.toString(port));
        }
    }

    if (appname != null) {
        sb.append(appname);
    }

    appname = sb.toString();

    log.fine(logfmt.debug("Application = %s", appname));

    UriParser parser = new UriParser(svcpattern != null);
    try {
        parser.parse(cmdpath, foundcontext, ordsCall);
    } catch (CharacterCodingException e) {
        log.warning(e.toString());
        sendEncodingError(Message.EX_BAD_HEX_VALUES, e);
        return;
    }

    this.trailSlash = parser.hasTrailingSlash();
    account = parser.getAccount();
    if (svcpattern != null) {
        svcname = parser.getServiceName();
        svcversion = parser.getServiceVersion();
    }
    collname = parser.getCollectionName();
    dockey = parser.getDocumentKey();
    extraSteps = parser.getExtraSteps();

    // Conditional headers are read for method code 2 only without a query string; with one, none
    // are read.
    if ((method == 2) && (queryString == null)) {
        long time = -1;

        if (request.getHeader(MODIFIED_SINCE_HEADER) != null) {
            time = request.getDateHeader(MODIFIED_SINCE_HEADER);
        }

        String etag = request.getHeader(ETAG_HEADER);

        // If-None-Match and If-Match are kept only when they are not "*". Both
        // land in eTag, which getEtag hands to the handler. If-Modified-Since counts only with a
        // positive parsed time.
        if ((etag != null) && !etag.equals("*")) {
            eTag = etag;
        }

        if (time > 0) {
            modifiedSince =
		ComponentTime.millisToString(time);
        }

        if (eTag != null) {
            log.fine(logfmt.debug("Etag header = %s", eTag));
        }

        if (modifiedSince != null) {
            log.fine(logfmt.debug("Modified header = %s", modifiedSince));
        }
    } else if (method != 2) {
        String etag = request.getHeader(VERSION_HEADER);

        if ((etag != null) && !etag.equals("*")) {
            eTag = etag;
        }

        if (eTag != null) {
            log.fine("Etag header = " +
                     LogFormatter.sanitizeString(eTag));
        }
    }

    // Multipart form input

    String boundary = null;
    boolean hasBody = true;

    String contentType = request.getContentType();
    bodyMimeType = contentType;

    if (contentType == null) {
        hasBody = false;
    } else {
        int index = bodyMimeType.indexOf(';');
        if (index > 0) {
            bodyMimeType = bodyMimeType.substring(0, index);
        }

        // Form and multipart bodies are refused with 415 unless tracing or debug is on.
        if (bodyMimeType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
            if (!debugMode) {
                sendBadMediaError(bodyMimeType);
                return;
            }

            String argument = request.getParameter(BODY_ARG_NAME);

            if ((argument != null) && debugMode) {
                byte[] cb = argument.getBytes(Configuration.DEFAULT_CHARSET);
                LobInputStream is =
				    new LobInputStream(new ByteArrayInputStream(cb),
						       cb.length);
                is.setMetrics(metrics);
                body = is;
                bodyMimeType = "application/json";
            } else {
                bodyMimeType = null;
            }

            // getParameter has already consumed a form-encoded body, so hasBody is cleared and the
            // input stream is not read again. Only a "body" parameter survives, as JSON.
            hasBody = false;
        } else if (bodyMimeType.
		equalsIgnoreCase("multipart/form-data")) {
            if (!debugMode) {
                sendBadMediaError(bodyMimeType);
                return;
            }

            String subst = "boundary=";

            int start = contentType.indexOf(subst);

            if (start >= 0) {
                int valueEnd = contentType.indexOf(' ', start);
                int valueStart = start + subst.length();

                // Delimiters inside a multipart body are preceded by CR/LF and "--", so the
                // boundary is stored in that form. "multipart/form-data; boundary=abc" gives
                // "\r\n--abc". The value ends at the next space, or at the end of the header if
                // there is none.
                boundary = "\r\n--" + ((valueEnd < 0) ?
			       contentType.substring(valueStart) :
			       contentType.substring(valueStart, valueEnd));
            }

            hasBody = (boundary != null);
        }
    }

    if (((method == 4) ||
         (method == 3) || (method == 7)) && hasBody) {
			/*
			 * Get an input stream to pick up the JSON body of the request.
			 */

        InputStream is = request.getInputStream();
        int len = request.getContentLength();

        if (is != null) {
            if (useDefaultConnection) {
                is = new ExhaustOnCloseInputStream(is);
            }

            // Charsets are compared by reference, so only the DEFAULT_CHARSET instance itself
            // counts as the default. With any other charset, a length of 0 or an unknown length
            // leaves the raw stream. With the default charset, any known length, including 0, is
            // wrapped, and only -1 streams.
            if (charset != Configuration.DEFAULT_CHARSET) {
                body = is;
                if (len > 0) {
                    LobInputStream lis = new LobInputStream(is, len);
                    lis.setMetrics(metrics);
                    body = lis;
                }
            } else if (len >= 0) {
                LobInputStream lis = new LobInputStream(is, len);
                lis.setMetrics(metrics);
                body = lis;
                log.fine(logfmt.debug("Receiving content [%s] %s bytes",
				      bodyMimeType, Integer.toString(len)));
            } else {
                body = is;
                log.fine(logfmt.debug("Receiving content [%s] streaming",
                                      bodyMimeType));
            }

            if (body != null) {
                // Registering lets rmgr.closeAll close the body however the request ends.
                register(body);
            }
        } else {
            log.fine(
		  logfmt.debug("Receiving content [%s] - no data",
			       bodyMimeType));
        }
    }

    if ((body != null) && (boundary != null)) {
        log.fine(logfmt.debug("Multipart boundary = %s", boundary));

        args = new ArgumentList(encoding, this);

        args.parseMultipart(boundary, body);

        body = null;
        bodyMimeType = null;

        // With no parts, args is cleared, so getParameter falls back to the request alone. body is
        // already null and gets the empty stream below.
        if (args.getCount() <= 0) {
            args = null;
        } else {
            byte[] data = null;

            CommandArgument ca = args.findParameter(BODY_ARG_NAME);

            // The "body" argument replaces the request body only when debugMode is set. Its file
            // contents win over its plain value, and a part without a type is taken as JSON. Other
            // parts stay reachable through getParameter.
            if ((ca != null) && debugMode) {
                data = ca.getFileContents();
                bodyMimeType = ca.getFileContentType();

                if (bodyMimeType == null) {
                    bodyMimeType = "application/json";
                }

                if (data == null) {
                    String text = ca.getValue();

                    if (text != null) {
                        data = text.getBytes(Configuration.DEFAULT_CHARSET);
                    }
                }
            }

            if (data != null) {
                body = new LobInputStream(new ByteArrayInputStream(data),
					  data.length);
                log.fine("Found body of length " + data.length);
            }

            // Whenever any argument was parsed the reported encoding becomes utf-8, while charset
            // keeps its earlier value.
            encoding = "utf-8";
        }
    }

    // From here on body is never null; a request without content gets an empty stream.
    if (body == null) {
        body = new LobInputStream();
    }

    metrics.recordStreamRead(0);

    try {

			/*
			 * Create a REST handler for a specific command request.
			 */
        ConnectionPool connPool = null;
	CacheOfDescriptorCaches cache = null;
        // The descriptor cache is used only with shared services and caching enabled in their
        // configuration.
        if (shared != null && conf.isCacheEnabled()) {
            cache = shared.getCacheOfDescriptorCaches();
	}

        if (conn == null) {
            metrics.startTiming();
            if (useDefaultConnection) {
                conn = ConnectionPool.defaultConnection();
            } else if (shared != null) {
                connPool = shared.getConnectionPool();
                conn = connPool.getConnection();
            }

            if (conn != null && !ordsCall) {
                String schema = null;

                DatabaseMetaData md = conn.getMetaData();

                if (md != null) {
                    schema = md.getUserName();
                }

                if (schema == null) {
                    log.warning("No schema name available");
                } else if (!schema.equalsIgnoreCase(account)) {
                    log.warning(
                        logfmt.warn("Mismatch %s versus requested %s",
                                    schema, account));
                    sendAccountError(account, schema);
                    return;
                }
            }

            metrics.recordConnect();
        }

			// Extensions are enabled when tracing or on the default connection

        RestHandler sodaHandler =
	    new SodaRestHandler(this, rmgr, metrics, cache);

	if ((conf != null) && conf.isDropDisabled()) {
            sodaHandler.disableDropCollection();
	}

        sodaHandler.enableExtensions(debugMode || useDefaultConnection);

			// Execute the SODA REST command

        RestResponse result = sodaHandler.runRequest(method);
	// Only a failure that is not a redirect rolls back; this method never commits.
	boolean needRollback = false;

			// If the result is not a success, send error out

        if (!result.isSuccess()) {
            String location = result.getRedirectLocation();

            if (location != null) {
			   // Redirect to another URL
                sendRedirect(response, location, false);
            } else {
			   // Send error reponse
                int code = result.getStatusCode();
                String text = result.getMessage();
                String mime = result.getContentType();

                setHeaders(result);
                sendError(code, text, mime);

                needRollback = true;
            }
        } else {
			   // Send result, based on MIME type, content length etc
            InputStream is = result.getContent();
            String mime = result.getContentType();
            int    len  = result.getContentLength();
            int    code = result.getStatusCode();
		boolean cached = result.isCached();

                        // Register the input stream, so it can be
                        // closed, so we do not lock a cursor, etc.

		if (is != null) {
                    register(is);
		}

		setCacheControl(response, /*doCache*/ cached);

			// Set caching headers

		if (cached) {
		    setEtag(response, result.getEtag());
		    setLastModified(response, result.getLastModified());
		}

		setHeaders(result);

			// Send the result to the caller

		if (len == 0) {
                    // A zero length goes through sendEmpty. The registered stream is then left for
                    // rmgr.closeAll to close.
                    sendEmpty(mime, code);
		} else {
		    sendStream(is, len, mime, code);
                    if (is != null) {
					   // unregister the input stream if we registered it,
					   // since we just closed it by calling sendStream()
                        unregister(is);
		    }
		}
        }

	if (conn != null) {
            metrics.startTiming();
            try {
			// Cleanup using a local transaction
                if (needRollback) {
                    conn.rollback();
                }
            } catch (SQLException ex) {
                log.severe(ex.toString());
            }
            metrics.recordTransaction();
        }

			// Release all resources we are holding.

        rmgr.closeAll();

        if ((conn != null) && !ordsCall) {
            if (connPool != null) {
                connPool.putConnection(conn);
            }
            // Clearing conn keeps the finally block from closing a pooled connection after it went
            // back to the pool, and from closing the default connection. ORDS-supplied connections
            // are never closed or returned here, since the caller owns them.
            conn = null;
        }
    } catch (Exception ex) {
        // Once the response is committed, the status and headers are already sent, so no error
        // page can follow and the failure is only logged.
        if (response.isCommitted()) {
            if (log.isLoggable(Level.WARNING)) {
                StringBuilder esb = new StringBuilder();
                esb.append(
                   "An error occurred but the response has already been committed: ");
                esb.append(ex.toString());
                log.warning(esb.toString());
            }

            if (log.isLoggable(Level.FINEST)) {
                log.finest(stackTraceToString(ex));
            }
        } else if (debugMode) {
            showErrorPageHtml(ex);
        } else {
            showErrorPageJson(ex);
        }
    } finally {

			// Release all resources we are holding.

        rmgr.closeAll();

        if ((conn != null) && !ordsCall) {
            try {
                conn.close();
            } catch (Exception ex) {
                log.warning(ex.toString());
            }
        }
    }

    metrics.logResults();
}

// Methods from the RequestCaller interface

public String getEtag()
{
    return eTag;
}

public String getModifiedSince()
{
    return modifiedSince;
}

public String getHeader(String name)
{
    return request.getHeader(name);
}

public String getParameter(String name)
{
    String value = request.getParameter(name);

    // Request parameters take precedence; multipart arguments only fill names the request lacks.
    if ((value == null) && (args != null)) {
        value = args.getParameter(name);
    }

    return value;
}

public String getApplicationPath()
{
    return appname;
}

public String getAccount()
{
    return account;
}

public String getServicePattern()
{
    return svcpattern;
}

public String getServiceName()
{
    return svcname;
}

public String getServiceVersion()
{
    return svcversion;
}

public String getCollectionName()
{
    return collname;
}

public String[] getExtraSteps()
{
    return extraSteps;
}

public String getResourceKey()
{
    return dockey;
}

public boolean isCollectionResource()
{
    return trailSlash;
}

public String getEncoding()
{
    return encoding;
}

public Charset getCharset()
{
    return charset;
}

public OracleConnection getConnection()
{
    return conn;
}

public InputStream getBody(boolean as_clob)
{
    // Conversion applies only to CLOB reads with a charset other than the default instance. All
    // other callers get the raw bytes.
    if (as_clob && (charset != Configuration.DEFAULT_CHARSET)) {
        log.fine("Doing a streaming charset conversion");
        return new ReaderInputStream(body, charset);
    }

    return (body);
}

/**
 * Get the body of the POST or PUT request
 */
public InputStream getBody()
{
    return getBody(false);
}

public String getBodyContentType()
{
    return bodyMimeType;
}

public void register(Closeable c)
{
    rmgr.register(c);
}

public void unregister(Closeable c)
{
    rmgr.unregister(c);
}

/**
 * Determine the MIME type of a resource with a given filename 
 */
public String getMimeType(String filename)
{
    if (filename == null) {
        return null;
    }

    // Without a servlet context no MIME type is known.
    if (srvctx == null) {
        return null;
    }

    return srvctx.getMimeType(filename);
}

public int getMaxLimit()
{
    // Without configuration the built-in row limits apply.
    if (conf == null) {
        return Configuration.MAXIMUM_NROWS;
    }

    return (conf.getLimitMax());
}

public int getDefaultLimit()
{
    if (conf == null) {
        return Configuration.DEFAULT_NROWS;
    }

    return (conf.getLimitDefault());
}

}
