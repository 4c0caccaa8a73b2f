/*
 * Abstract base for the service's REST request handlers. It copies path components, query
 * parameters and headers from one RequestCaller into per-request fields, and validates them along
 * the way. It turns failures into JSON error responses with fixed HTTP status codes, and it also
 * builds link URIs and version listings. It manages commit and rollback around the connection's
 * own auto-commit setting and parses Range headers into one overall byte span. Subclasses supply
 * setupDatabase and runRequest. getLimitConfiguration overwrites numRows, so it must run before
 * getArguments for a "limit" parameter to take effect. senseAutoCommit must run before
 * enableAutoCommit, doCommit or doRollback.
 */
package oracle.json.rest;

import java.sql.SQLException;
import java.util.logging.Logger;

import oracle.jdbc.OracleConnection;
import oracle.json.common.Configuration;
import oracle.json.common.LogFormatter;
import oracle.json.common.Message;
import oracle.json.common.MetricsCollector;
import oracle.json.common.ResourceCloser;
import oracle.json.util.ComponentTime;
import oracle.json.util.JsonByteArray;
import oracle.json.util.UriTools;
import oracle.soda.rdbms.impl.SODAUtils;

/**
 * Nearly every field is mutable and is filled from the single RequestCaller given to the
 * constructor, so an instance carries the state of one request at a time.
 */
public abstract class RestHandler {

    public static final String SERVICE_NAME = "soda";

    /**
     * getCurrentVersion returns element 0. checkServiceSteps compares these entries by reference
     * against that result and accepts only the current entry and those after it.
     */
    protected static final String[] ALL_VERSIONS = { "v1.0" };
    /**
     * getPathComponents and checkServiceSteps replace this value in the path with the current
     * version, and makeLinkUri emits it literally, unencoded, when useLatest is true.
     */
    public static final String DEFAULT_VERSION = "latest";

    /**
     * Sentinel meaning "no row limit"; getRowLimit checks both numRows and maxRows against it.
     */
    protected static final int UNLIMITED_ROWS = Configuration.UNLIMITED_ROWS;

    /**
     * Chosen by the "fields" query parameter in setParameters: keys only, document data only, or
     * both.
     */
    protected static final int SELECT_MODE_ALL  = 0;
    protected static final int SELECT_MODE_KEYS = 1;
    protected static final int SELECT_MODE_DATA = 2;

    /**
     * Set by setCommand from the "action" (or "command") parameter; COMMAND_NONE means no action
     * was given.
     */
    protected static final int COMMAND_NONE         = 0;
    protected static final int COMMAND_INSERT       = 1;
    protected static final int COMMAND_UPDATE       = 2;
    protected static final int COMMAND_DELETE       = 3;
    protected static final int COMMAND_QUERY        = 4;
    protected static final int COMMAND_INDEX        = 5;
    protected static final int COMMAND_UNINDEX      = 6;
    protected static final int COMMAND_TRUNCATE     = 7;
    protected static final int COMMAND_CREATE       = 10;
    protected static final int COMMAND_DROP         = 11;
    protected static final int COMMAND_UPLOAD       = 12;

    /**
     * Names of response headers that report account and container counts and byte usage.
     */
    protected static final String X_ACCT_COUNT_HEADER = "X-Account-Container-Count";
    private static final String X_ACCT_BYTES_HEADER = "X-Account-Bytes-Used";
    private static final String X_CONT_COUNT_HEADER = "X-Container-Object-Count";
    private static final String X_CONT_BYTES_HEADER = "X-Container-Bytes-Used";

    /**
     * Names of response headers carrying SQL, I/O and other timing figures and the SQL statement
     * count.
     */
    private static final String X_SQL_TIME = "X-Oracle-SQL-Time";
    private static final String X_SQL_COUNT = "X-Oracle-SQL-Count";
    private static final String X_IO_TIME = "X-Oracle-IO-Time";
    private static final String X_OTHER_TIME = "X-Oracle-Other-Time";

    /**
     * Read by getArguments and turned into a method code through
     * ProtocolConstants.methodNameToCode.
     */
    protected static final String X_METHOD_OVERRIDE = "X-HTTP-Method-Override";
    protected static final String ALLOW_HEADER      = "Allow";

    // Range request headers
    protected static final String RANGE_REQUEST_HEADER = "Range";
    /**
     * Used together: ACCEPT_RANGE_VALUE names the only unit, and createRangeHeader builds the
     * Content-Range value.
     */
    protected static final String ACCEPT_RANGE_HEADER  = "Accept-Ranges";
    protected static final String ACCEPT_RANGE_VALUE   = "bytes";
    protected static final String CONTENT_RANGE_HEADER = "Content-Range";

    /**
     * One logger shared by all handlers; logfmt wraps it per instance.
     */
    protected static final Logger log = Logger.getLogger(RestHandler.class.getName());

    protected final LogFormatter logfmt = new LogFormatter(log);

    /**
     * Passed only by the exception-taking formatMessage overload, so it affects only those error
     * bodies; set through enableExtensions.
     */
    protected boolean extensionsEnabled = false;

    /**
     * req is the source of every parameter, header and path component read here; closer is held
     * for subclasses.
     */
    protected final RequestCaller req;
    protected final ResourceCloser closer;

    // Database connection fields
    protected OracleConnection conn = null;
    /**
     * Metrics sink given at construction; may be null if the caller passes none.
     */
    protected MetricsCollector metrics = null;

    // Query fields
    protected int numRows = Configuration.DEFAULT_NROWS;
    /**
     * numRows starts at the configured default and maxRows at the configured ceiling.
     * getLimitConfiguration replaces both, and getRowLimit clamps numRows to maxRows.
     */
    protected int maxRows = Configuration.MAXIMUM_NROWS;
    /**
     * Row offset from the "offset" parameter; setParameters rejects negative values.
     */
    protected long offsetRow = 0;
    /**
     * requestCount, showSQL and crossRef come from "totalResults", "sqlStatement" and
     * "keyPositions". Each accepts only "true" or "false" in any letter case. ascending and
     * descending mark a keyed search started by "after"/"fromID" or "before"/"toID".
     */
    protected boolean requestCount = false;
    protected boolean descending   = false;
    protected boolean ascending    = false;
    protected boolean showSQL      = false;
    protected boolean crossRef     = false;
    /**
     * The key a keyed search starts from, taken from the after or before value; it is null when no
     * keyed search is requested.
     */
    protected String startKey      = null;
    protected int selectMode       = SELECT_MODE_ALL;
    /**
     * sinceTime and untilTime keep the caller's original strings once getArguments has checked
     * that they parse as dates; qFilter is the raw "q" parameter.
     */
    protected String sinceTime     = null;
    protected String untilTime     = null;
    protected String qFilter       = null;

    // Add/update fields
    protected int command = COMMAND_NONE;
    /**
     * Stays 0 unless an X-HTTP-Method-Override header is present.
     */
    protected int overrideMethod = 0;
    /**
     * Raw action text, kept alongside the decoded command.
     */
    protected String action = "";

    // These are specific to update
    protected String eTag          = null;
    /**
     * Copied from the request. modifiedSince is rewritten by getArguments after rounding up its
     * fractional seconds.
     */
    protected String modifiedSince = null;

    // Path components
    protected String appname        = null;
    /**
     * Filled by getPathComponents. serviceName and serviceVersion are read only when
     * servicePattern is non-null, and makeLinkUri skips each of these parts that is null.
     */
    protected String account        = null;
    protected String serviceName    = null;
    protected String serviceVersion = null;
    protected String collName       = null;
    protected String keyString      = null;
    protected String servicePattern = null;

    // Miscellaneous
    protected String requestType   = null;

    // SQL syntax level
    protected SODAUtils.SQLSyntaxLevel sqlSyntaxLevel =
        SODAUtils.SQLSyntaxLevel.SQL_SYNTAX_UNKNOWN;

    // Constructor
    public RestHandler(RequestCaller reqptr, ResourceCloser closerptr,
                       MetricsCollector metrics) {
        // The metrics parameter shadows the field, hence the explicit this.
        req = reqptr;
        closer = closerptr;
        this.metrics = metrics;
    }

    // Disable drop collection
    protected boolean dropCollectionDisabled = false;

    /**
     * One-way switch: nothing in this class clears the flag again.
     */
    public void disableDropCollection() {
        dropCollectionDisabled = true;
    }

    // Message building
    protected String formatMessage
        (int code, int msgno, String facility, String msgText, Exception exc) {
        // The only overload that forwards extensionsEnabled, along with the exception, to
        // RestResponse.
        return RestResponse.formatMessage(code, msgno, facility, msgText, exc,
                                          extensionsEnabled);
    }

    protected String formatMessage
        (int code, int msgno, String facility, String msg, String advice) {
        // The same as the overload below, but it carries an advice text in place of null.
        return RestResponse.formatMessage
            (code, msgno, facility, msg, advice);
    }

    protected String formatMessage
        (int code, int msgno, String facility, String msg) {
        return RestResponse.formatMessage
            (code, msgno, facility, msg, null);
    }

    /**
     * Produces a 415 response whose message names the rejected content type.
     */
    protected RestResponse buildBadMediaType(String type) {

        RestMessage rm = RestMessage.RR_BAD_CONTENT_TYPE;

        int code = 415;
        int msgno = rm.getKey();
        String msgText = rm.get(type);

        String msg = formatMessage(code, msgno, "REST", msgText);
        return new RestResponse(code, msg, "application/json");
    }

    /**
     * Produces a 405 response naming the read-only collection.
     */
    protected RestResponse buildReadOnly(String collName) {

        RestMessage rm = RestMessage.RR_READ_ONLY;

        int code = 405;
        int msgno = rm.getKey();
        String msgText = rm.get(collName);

        String msg = formatMessage(code, msgno, "REST", msgText);
        return new RestResponse(code, msg, "application/json");
    }

    /**
     * Delegates with no exception, so the result is a 400 response without exception detail.
     */
    protected RestResponse buildBadRequest(RestMessage key, Object... args) {

        return buildExceptionResponse(null, key, args);
    }

    /**
     * Produces a 404; the args fill the message template selected by key.
     */
    protected RestResponse buildNotFound(RestMessage key, Object... args) {

        int code = 404;
        int msgno = key.getKey();
        String msgText = key.get(args);

        String msg = formatMessage(code, msgno, "REST", msgText);
        return new RestResponse
            (code, msg, "application/json");
    }

    /**
     * Produces a 412, for failed conditional requests.
     */
    protected RestResponse buildPreconditionFailed
        (RestMessage key, Object... args) {

        int code = 412;
        int msgno = key.getKey();
        String msgText = key.get(args);

        String msg = formatMessage(code, msgno, "REST", msgText);
        return new RestResponse
            (code, msg, "application/json");
    }

    /**
     * Produces a 501.
     */
    protected RestResponse buildNotImplemented(RestMessage key, Object...args) {

        int code = 501;
        int msgno = key.getKey();
        String msgText = key.get(args);

        String msg = formatMessage(code, msgno, "REST", msgText);
        return new RestResponse
            (code, msg, "application/json");
    }

    /**
     * Status is fixed at 400; exc may be null, and it goes to formatMessage, which may add its
     * detail depending on extensionsEnabled.
     */
    protected RestResponse buildExceptionResponse
        (Exception exc, Message msgObj, Object... args) {

        int code = 400;
        int msgno = msgObj.getKey();
        String msgText = msgObj.get(args);

        String msg = formatMessage(code, msgno, "REST", msgText, exc);
        return new RestResponse
            (code, msg, "application/json");
    }

    /**
     * Carries both the formatted text and the numeric message key, so callers can throw it and the
     * key stays available.
     */
    protected RestException makeException(Message msg, Object... args) {

        return new RestException(msg.get(args), msg.getKey());
    }

    // Parameter interpretation
    protected void setParameters(String limitString, String pageString,
                                 String skipKey, String retFields)
        throws RestException {

        // The limit
        if (limitString != null) {
            // "unlimited" in any letter case selects the no-limit sentinel; anything else must be
            // a positive int.
            if (limitString.equalsIgnoreCase("unlimited"))
                numRows = UNLIMITED_ROWS;
            else {
                try { numRows = Integer.parseInt(limitString); }
                catch (NumberFormatException exc) {
                    throw makeException(RestMessage.EX_INVALID_PARAM_VALUE,
                                        "limit", limitString);
                }
                // Zero and negatives are rejected. For example, "0" throws, while "25" sets
                // numRows to 25.
                if (numRows <= 0)
                    throw makeException(RestMessage.EX_INVALID_PARAM_VALUE,
                                        "limit", limitString);
            }
        }

        // The offset
        if (pageString != null) {
            // Parsed as a long. An unparsable or negative value, such as "-1", throws an
            // invalid-parameter error that names "offset".
            try { offsetRow = Long.parseLong(pageString); }
            catch (NumberFormatException exc) {
                throw makeException(RestMessage.EX_INVALID_PARAM_VALUE,
                                    "offset", pageString);
            }
            if (offsetRow < 0)
                throw makeException(RestMessage.EX_INVALID_PARAM_VALUE,
                                    "offset", pageString);
        }

        // The keyed skip value
        startKey = skipKey;

        // The selection mode ("all" leaves it unchanged)
        if (retFields != null) {
            // The match is exact apart from letter case. For example, "ID" gives keys only, and
            // "value,id" gives both. "id, value" with a space throws EX_UNKNOWN_FIELD. A null
            // value or "all" leaves selectMode as it was.
            if (retFields.equalsIgnoreCase("id"))
                selectMode = SELECT_MODE_KEYS;
            else if (retFields.equalsIgnoreCase("value"))
                selectMode = SELECT_MODE_DATA;
            else if (retFields.equalsIgnoreCase("id,value"))
                selectMode = SELECT_MODE_ALL;
            else if (retFields.equalsIgnoreCase("value,id"))
                selectMode = SELECT_MODE_ALL;
            else if (!retFields.equalsIgnoreCase("all"))
                throw makeException(RestMessage.EX_UNKNOWN_FIELD, retFields);
        }
    }

    /**
     * Null and empty both mean no command. Names match case-insensitively, so "Insert" gives
     * COMMAND_INSERT, and an unknown name throws EX_UNKNOWN_ACTION.
     */
    protected void setCommand(String actionString)
        throws RestException {

        // The update operation
        if (actionString == null)
            command = COMMAND_NONE;
        else if (actionString.length() == 0)
            command = COMMAND_NONE;
        else if (actionString.equalsIgnoreCase("insert"))
            command = COMMAND_INSERT;
        else if (actionString.equalsIgnoreCase("update"))
            command = COMMAND_UPDATE;
        else if (actionString.equalsIgnoreCase("delete"))
            command = COMMAND_DELETE;
        else if (actionString.equalsIgnoreCase("query"))
            command = COMMAND_QUERY;
        else if (actionString.equalsIgnoreCase("index"))
            command = COMMAND_INDEX;
        else if (actionString.equalsIgnoreCase("unindex"))
            command = COMMAND_UNINDEX;
        else if (actionString.equalsIgnoreCase("truncate"))
            command = COMMAND_TRUNCATE;
        else if (actionString.equalsIgnoreCase("create"))
            command = COMMAND_CREATE;
        else if (actionString.equalsIgnoreCase("drop"))
            command = COMMAND_DROP;
        else if (actionString.equalsIgnoreCase("upload"))
            command = COMMAND_UPLOAD;
        else
            throw makeException(RestMessage.EX_UNKNOWN_ACTION, actionString);
    }

    /**
     * Checks run in a fixed order. Aliases are folded in first, then the search-mode conflicts are
     * checked, and only then are limit, offset and fields applied. Any failure throws a
     * RestException before the later fields are set.
     */
    protected void getArguments() throws RestException {

        String limit      = req.getParameter("limit");
        String offset     = req.getParameter("offset");
        String fields     = req.getParameter("fields");

        String fromID     = req.getParameter("fromID");
        String toID       = req.getParameter("toID");
        String before     = req.getParameter("before");
        String after      = req.getParameter("after");

        String since      = req.getParameter("since");
        String until      = req.getParameter("until");

        String skey = null;

        // fromID is an alias for after, and giving both is an error, so the keyed-search checks
        // below see at most one value.
        if (fromID != null) {
            if (after != null)
                throw makeException(RestMessage.EX_CAN_NOT_USE,
                                    "fromID", "after");
            else
                after = fromID;
        }

        // toID is folded into before the same way.
        if (toID != null) {
            if (before != null)
                throw makeException(RestMessage.EX_CAN_NOT_USE,
                                    "toID", "before");
            else
                before = toID;
        }

        // Note that setting [from|to]ID automatically turns on keyed search
        ascending = (after != null);
        // A keyed search is ascending when an after value exists and descending when a before
        // value exists; having both throws just below.
        descending = (before != null);

        if (ascending && descending)
            throw makeException(RestMessage.EX_CAN_NOT_SPECIFY,
                                "before", "after");

        if (ascending)
            skey = after;
        else if (descending)
            skey = before;

        // A keyed search cannot be combined with since or until.
        if ((skey != null) && ((since != null) || (until != null)))
            throw makeException(RestMessage.EX_KEYED_TIME_SEARCH,
                                "since", "until");

        // An offset is refused with a keyed search and with a time-range search. For example,
        // offset=10 with after=k1 throws EX_KEYED_OFFSET_SEARCH.
        if ((offset != null) && (skey != null))
            throw makeException(RestMessage.EX_KEYED_OFFSET_SEARCH, "offset");
        else if ((offset != null) && ((since != null) || (until != null)))
            throw makeException(RestMessage.EX_NO_OFFSET,
                                "offset", "since", "until");

        // skey is null unless a keyed search was chosen, so startKey is cleared otherwise.
        setParameters(limit, offset, skey, fields);

        // The action may also be given as "command"
        action = req.getParameter("action");
        // When both are given, "action" wins and "command" is ignored.
        if (action == null)
            action = req.getParameter("command");
        setCommand(action);

        // Get the override method name, if any
        String method = req.getHeader(X_METHOD_OVERRIDE);
        if (method != null)
            overrideMethod = ProtocolConstants.methodNameToCode(method);

        // Resource count requested
        String countVal = req.getParameter("totalResults");
        // Accepts only "true" or "false" in any letter case; an absent parameter leaves
        // requestCount unchanged.
        if (countVal != null) {
            if (countVal.equalsIgnoreCase("true"))
                requestCount = true;
            else if (countVal.equalsIgnoreCase("false"))
                requestCount = false;
            else
                throw makeException(RestMessage.EX_INVALID_PARAM_VALUE,
                                    "totalResults", countVal);
        }

        qFilter = req.getParameter("q");

        // Time-selected search values
        if (since != null) {
            // The parse only validates the date. The original string, not a normalized date, is
            // stored in sinceTime.
            try { ComponentTime.stringToDate(since); }
            catch (IllegalArgumentException exc) {
                throw makeException(Message.EX_ILLEGAL_DATE_TIME, since);
            }
        }

        if (until != null) {
            try { ComponentTime.stringToDate(until); }
            catch (IllegalArgumentException exc) {
                throw makeException(Message.EX_ILLEGAL_DATE_TIME, until);
            }
        }

        sinceTime = since;
        untilTime = until;

        eTag = req.getEtag();
        modifiedSince = req.getModifiedSince();

        // Round if-modified-since up to the maximum fractional seconds
        if (modifiedSince != null) {
            // The timestamp is rounded up to the largest fractional-second value, so that a stored
            // time within the same second is not treated as newer.
            long stamp = ComponentTime.stringToStamp(modifiedSince);
            stamp = ComponentTime.maxFractionalSeconds(stamp, true);
            modifiedSince = ComponentTime.stampToString(stamp);
        }

        String showString = req.getParameter("sqlStatement");
        if (showString != null) {
            if (showString.equalsIgnoreCase("true"))
                showSQL = true;
            else if (showString.equalsIgnoreCase("false"))
                showSQL = false;
            else
                throw makeException(RestMessage.EX_INVALID_PARAM_VALUE,
                                    "sqlStatement", showString);
        }

        String refString = req.getParameter("keyPositions");
        if (refString != null) {
            if (refString.equalsIgnoreCase("true"))
                crossRef = true;
            else if (refString.equalsIgnoreCase("false"))
                crossRef = false;
            else
                throw makeException(RestMessage.EX_INVALID_PARAM_VALUE,
                                    "keyPositions", refString);
        }
    }

    // Extract the path components from the request
    protected void getPathComponents() {

        // Reads every path part from req; the service name and version are read only when a
        // service pattern is configured.
        appname = req.getApplicationPath();
        account = req.getAccount();
        servicePattern = req.getServicePattern();

        if (servicePattern != null) {
            serviceName = req.getServiceName();
            serviceVersion = req.getServiceVersion();
            // This compares references, so it matches only when getServiceVersion returns the same
            // String object. Other strings equal to "latest" are mapped to the current version
            // case-insensitively in checkServiceSteps.
            if (serviceVersion == DEFAULT_VERSION)
                serviceVersion = getCurrentVersion();
        }

        collName = req.getCollectionName();
        keyString = req.getResourceKey();
    }

    protected void getLimitConfiguration() {

        // Overwrites numRows, so any value setParameters parsed earlier from "limit" would be lost
        // if this ran afterwards.
        numRows = req.getDefaultLimit();
        maxRows = req.getMaxLimit();
    }

    // 404 Collection not found
    protected RestResponse collectionNotFound() {

        // The message names the collection from the path.
        return buildNotFound(RestMessage.RR_COLL_NOT_EXIST, collName);
    }

    // 404 Document not found
    protected RestResponse documentNotFound() {

        // The message names both the missing key and its collection.
        return buildNotFound
            (RestMessage.RR_KEY_NOT_FOUND, keyString, collName);
    }

    /**
     * The match is case-insensitive on the prefix and allows trailing parameters. For example,
     * "Application/JSON; charset=UTF-8" matches "application/json", but "application/jsonx" does
     * not. A null mimeType with a non-null contentType would fail at mimeType.length().
     */
    protected boolean matchesType(String contentType, String mimeType) {

        // This is a reference test, so it is true when both are null or both are the same object.
        if (contentType == mimeType)       // This is for null pointers
            return true;
        if (contentType == null)           // If mimeType was null, it would
            return false;                  //   have already passed

        int len = mimeType.length();

        // Compares the first len characters, ignoring case.
        if (!contentType.regionMatches(true, 0, mimeType, 0, len))
            return false;

        if (contentType.length() == len)
            return true;

        // After the media type, only a ';' that starts parameters is allowed.
        return (contentType.charAt(len) == ';');
    }

    // Build a link URI
    // Start with the application path
    // Append /@account/@service</@version>
    // Append /
    // If on a resource, append @collname/, @key, any extra steps,
    // and a trailing "/" for collection resources
    protected StringBuilder makeLinkUri(boolean useLatest,
                                        boolean onResource) {

        // For example, appname "/ords", account "acct", service "soda", version "v1.0", collection
        // "emp" and key "k1" give "/ords/acct/soda/v1.0/emp/k1". With onResource false the result
        // is "/ords/acct/soda/v1.0/", or ".../soda/latest/" when useLatest is true.
        StringBuilder sb = new StringBuilder(100);
        sb.append(appname);
        if (account != null) {
            sb.append("/");
            sb.append(UriTools.encodePath(account));
        }
        if (serviceName != null) {
            sb.append("/");
            sb.append(UriTools.encodePath(serviceName));
            if (serviceVersion != null) {
                // The literal "latest" replaces the real version, so links built this way keep
                // following the current version.
                if (useLatest)
                    sb.append("/" + DEFAULT_VERSION);
                else {
                    sb.append("/");
                    sb.append(UriTools.encodePath(serviceVersion));
                }
            }
        }
        sb.append("/");
        if (onResource) {
            if (collName != null) {
                sb.append(UriTools.encodePath(collName));
                sb.append("/");
            }
            if (keyString != null)
                sb.append(UriTools.encodePath(keyString));
            // Any further path steps are each encoded and appended with their own separator.
            String[] extras = req.getExtraSteps();
            if (extras != null)
                for (String s : extras) {
                    sb.append("/");
                    sb.append(UriTools.encodePath(s));
                }
            if (req.isCollectionResource())
                sb.append("/");
        }
        return sb;
    }

    /**
     * A link to the service root, without collection or key.
     */
    protected StringBuilder makeLinkUri(boolean useLatest) {

        return makeLinkUri(useLatest, false);
    }

    // Dump versions list, with links
    protected RestResponse listVersions(String[] versions) throws RestException {

        // Treats versions[0] as the current one.
        return listVersions(versions, 0);
    }

    protected RestResponse listVersions(String[] versions, int currentIdx)
        throws RestException {

        // sb holds the service-root link; sbLen lets each version link be rebuilt by truncating
        // back to it rather than copying.
        final StringBuilder sb = makeLinkUri(false);
        final int sbLen = sb.length();
        final JsonByteArray jb = new JsonByteArray();

        jb.appendOpenBrace();
        jb.appendValue("items");
        jb.appendColon();

        jb.appendOpenArray();
        // Entries before currentIdx are left out of "items", so only the current version and later
        // ones are listed.
        for (int i=currentIdx; i<versions.length; ++i) {
            if (i > currentIdx)
                jb.appendComma();

            jb.appendOpenBrace();

            jb.appendValue("version");
            jb.appendColon();
            jb.appendValue(versions[i]);
            jb.appendComma();
            jb.appendValue("isLatest");
            jb.appendColon();
            // isLatest is true only for the entry at currentIdx.
            jb.append((i == currentIdx)? "true" : "false");
            jb.appendComma();

            // Truncating first stops the version names from piling up across iterations.
            sb.setLength(sbLen);
            sb.append(UriTools.encodePath(versions[i]));

            jb.appendValue("links");
            jb.appendColon();
            jb.appendOpenArray();
            jb.appendOpenBrace();

            jb.appendValue("rel");
            jb.appendColon();
            jb.appendValue("canonical");
            jb.appendComma();
            jb.appendValue("href");
            jb.appendColon();
            jb.appendValue(sb.toString());

            jb.appendCloseBrace();
            jb.appendCloseArray();

            jb.appendCloseBrace();
        }
        jb.appendCloseArray();

        sb.setLength(sbLen);
        // With an empty array this index throws, so versions needs at least one element. For
        // ["v1.0"] the current link is the base link followed by "v1.0".
        sb.append(UriTools.encodePath(versions[currentIdx]));
        String currentHref = sb.toString();

        jb.appendComma();
        jb.appendValue("links");
        jb.appendColon();
        jb.appendOpenArray();

        jb.appendOpenBrace();

        jb.appendValue("rel");
        jb.appendColon();
        jb.appendValue("current");
        jb.appendComma();
        jb.appendValue("href");
        jb.appendColon();
        jb.appendValue(currentHref);

        jb.appendCloseBrace();

        sb.setLength(sbLen);
        // The bare base link serves as both the "self" and the "canonical" href of the listing.
        String selfHref = sb.toString();

        jb.appendComma();

        jb.appendOpenBrace();

        jb.appendValue("rel");
        jb.appendColon();
        jb.appendValue("self");
        jb.appendComma();
        jb.appendValue("href");
        jb.appendColon();
        jb.appendValue(selfHref);

        jb.appendCloseBrace();
        jb.appendComma();

        jb.appendOpenBrace();

        jb.appendValue("rel");
        jb.appendColon();
        jb.appendValue("canonical");
        jb.appendComma();
        jb.appendValue("href");
        jb.appendColon();
        jb.appendValue(selfHref);

        jb.appendCloseBrace();

        jb.appendCloseArray();
        jb.appendCloseBrace();

        return new RestResponse(jb, "application/json");
    }

    // Dump single version
    protected RestResponse listVersions(String version) throws RestException {

        // Wraps the single version in an array, so it is listed as current.
        String[] vers = { version };

        return listVersions(vers);
    }

    // Connection control fields
    private boolean autoCommit = false;

    /**
     * Records the connection's own auto-commit setting. enableAutoCommit and doCommitOrRollback
     * rely on it, so this must run first.
     */
    protected void senseAutoCommit() throws RestException {

        try { autoCommit = conn.getAutoCommit(); }
        catch (SQLException exc) {
            throw new RestException(exc);
        }
    }

    /**
     * Switches auto-commit on only when the connection started with it off. The field keeps the
     * original value, so doCommitOrRollback later knows to switch it back.
     */
    protected void enableAutoCommit() throws RestException {

        try {
            if (!autoCommit)
                conn.setAutoCommit(true);
        }
        catch (SQLException exc) {
            log.severe(exc.toString());
            throw new RestException(exc);
        }
    }

    /**
     * Selects the finishing step taken by doCommitOrRollback.
     */
    private enum OPERATION { COMMIT, ROLLBACK };

    protected void doRollback() throws RestException {

        doCommitOrRollback(OPERATION.ROLLBACK);
    }

    protected void doCommit() throws RestException {

        doCommitOrRollback(OPERATION.COMMIT);
    }

    /**
     * Does nothing when the connection started in auto-commit mode.
     */
    private void doCommitOrRollback(OPERATION op) throws RestException {

        try {
            if (!autoCommit) {
                // If auto-commit is still off, the pending transaction is committed or rolled
                // back. If enableAutoCommit turned it on, the original false setting is restored
                // instead. Under JDBC, statements run with auto-commit on were already committed
                // as they ran, so a rollback at that point cannot undo them.
                if (!conn.getAutoCommit()) {
                    if (op == OPERATION.COMMIT)
                        conn.commit();
                    else if (op == OPERATION.ROLLBACK)
                        conn.rollback();
                    else
                        throw new IllegalStateException();
                }
                else
                    conn.setAutoCommit(autoCommit);
            }
        }
        catch (SQLException exc) {
            // The error is logged before it is wrapped, so the SQL failure is recorded even if the
            // caller discards the RestException.
            log.severe(exc.toString());
            throw new RestException(exc);
        }
    }

    // Range fields
    protected int range_min = 0;
    /**
     * The defaults cover everything; parseRange replaces both values.
     */
    protected int range_max = Integer.MAX_VALUE;

    protected void parseRange(String range)
        throws RestException {

        // Syntax: "<unit>=<range>[,<range>, ...]"
        // where <range> is <num>-[<num>] or -<num>
        // Computes the overall minimum and maximum of all ranges

        // Find the equals sign that follows the unit
        int eqpos = range.indexOf('=', 1);
        // The search starts at index 1, so the unit must be non-empty; "=0-9" and a header without
        // '=' are both rejected.
        if (eqpos < 0)
            throw makeException(RestMessage.EX_INVALID_RANGE_HEADER);

        // The bounds start inverted so that each parsed range can only lower the minimum or raise
        // the maximum. If no range sets them, as after "bytes=", the final check throws.
        range_min = Integer.MAX_VALUE;
        range_max = 0;

        // Machine state
        boolean atRangeStart = true;

        // Convert to an array of char
        char[] carray = range.substring(eqpos + 1).toCharArray();
        // nstart and numlen mark the digits of the number being read; atRangeStart is true while a
        // lower bound is expected.
        int nstart = 0;
        int numlen = 0;
        int i = 0;

        // Trace of "bytes=100-199,500-599": '-' after 100 sets min=100, ',' after 199 sets
        // max=199, '-' after 500 leaves min at 100, and the final 599 sets max=599. The result is
        // min=100, max=599. Numbers must fit in an int, otherwise parseInt throws an uncaught
        // NumberFormatException.
        while (i < carray.length) {
            char c = carray[i++];
            switch (c) {
            case '-':
                // Separates range components
                if (!atRangeStart)
                    throw makeException(RestMessage.EX_INVALID_RANGE_HEADER);
                // A suffix range such as "-500" returns at once with the whole span 0 to
                // Integer.MAX_VALUE and skips any ranges that follow.
                if (numlen == 0) {
                    // Starts with "-", min={0}, max={MAXINT}
                    range_min = 0;
                    range_max = Integer.MAX_VALUE;
                    return;
                }
                else {
                    // Save the lower bound
                    int num = Integer.parseInt(new String(carray, nstart, numlen));
                    if (num < range_min)
                        range_min = num;
                    // An open range at the end, such as "100-", leaves the upper bound unlimited.
                    if (i == carray.length) {
                        // Ends with "{M}-", max={MAXINT}
                        range_max = Integer.MAX_VALUE;
                    }
                    else {
                        // Now expecting the upper bound
                        atRangeStart = false;
                        numlen = 0;
                    }
                }
                break;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                // A number
                if (numlen == 0)
                    nstart = i - 1;
                ++numlen;
                // Digits that end the input close a range. They are valid only as an upper bound,
                // so "bytes=100" throws.
                if (i == carray.length) {
                    // End of {range}
                    if (atRangeStart)
                        throw makeException(RestMessage.EX_INVALID_RANGE_HEADER);
                    int num = Integer.parseInt(new String(carray, nstart, numlen));
                    if (num > range_max)
                        range_max = num;
                    continue;
                }
                break;
            case ',':
                // Separates ranges
                if (atRangeStart)
                    throw makeException(RestMessage.EX_INVALID_RANGE_HEADER);
                // An open range followed by more ranges, as in "100-,200-300", also makes the
                // maximum unlimited.
                if (numlen == 0)
                    range_max = Integer.MAX_VALUE;
                else {
                    int num = Integer.parseInt(new String(carray, nstart, numlen));
                    if (num > range_max)
                        range_max = num;
                }
                atRangeStart = true;
                numlen = 0;
                break;
            // Spaces count as invalid, so "bytes=0-9, 20-29" throws.
            default:
                // Invalid character
                throw makeException(RestMessage.EX_INVALID_RANGE_HEADER);
            }
        }
        // This catches input that set no bounds and any range list whose overall start exceeds its
        // end.
        if (range_min > range_max)
            throw makeException(RestMessage.EX_INVALID_RANGE_HEADER);
    }

    /**
     * Gives "bytes first-last/total": min is the first byte sent, len the number of bytes sent
     * and total the whole length.
     */
    protected String createRangeHeader(long min, long total, int len) {

        // For example, min 100, len 50 and total 1000 give "bytes 100-149/1000". A len of 0 would
        // make the last byte min-1.
        StringBuilder sb = new StringBuilder(50);
        sb.append(ACCEPT_RANGE_VALUE); // "bytes"
        sb.append(" ");
        sb.append(Long.toString(min));
        sb.append("-");
        sb.append(Long.toString(min + len - 1));
        sb.append("/");
        sb.append(Long.toString(total));
        return sb.toString();
    }

    // Abstract methods and default stubs

    protected abstract void setupDatabase();

    /**
     * Default for handlers that do not support filtered update: a 501 response naming "update".
     */
    protected RestResponse filteredUpdate() {

        return buildNotImplemented(RestMessage.RR_NOT_IMPLEMENTED, "update");
    }

    public abstract RestResponse runRequest(int disposition);

    /**
     * Affects only messages built afterwards.
     */
    public void enableExtensions(boolean extensionsStatus) {

        extensionsEnabled = extensionsStatus;
    }

    /**
     * Runs only when a service pattern is configured. It requires a service name that matches the
     * pattern ignoring case, and it replaces a given version with the canonical spelling in
     * ALL_VERSIONS.
     */
    protected void checkServiceSteps() throws RestException {

        if (servicePattern != null) {
            if (serviceName == null)
                throw makeException(RestMessage.EX_SERV_NAME_NOT_SPEC);

            if (!serviceName.equalsIgnoreCase(servicePattern))
                throw makeException(RestMessage.EX_INVALID_SERVICE, serviceName);

            if (serviceVersion != null) {
                String cv = getCurrentVersion();
                // "latest" in any letter case becomes the current version.
                if (serviceVersion.equalsIgnoreCase(DEFAULT_VERSION))
                    serviceVersion = cv;
                else {
                    boolean found = false;
                    boolean next = true;
                    // Only versions from the current one onward are accepted
                    for (String v : ALL_VERSIONS) {
                        if (next) {
                            if (v == cv)
                                next = false;
                            else
                                continue;
                        }
                        if (serviceVersion.equalsIgnoreCase(v)) {
                            serviceVersion = v;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        throw makeException(RestMessage.EX_INVALID_SERVICE_VER,
                                            serviceVersion);
                    }
                }
            }
        }
    }

    /**
     * sb is extended in place with the encoded name to form the href, so the caller must reset its
     * length between entries. properties is appended raw and must already be JSON text.
     */
    protected void writeCollectionEntry
        (JsonByteArray jb, StringBuilder sb, String name, String properties) {

        jb.appendOpenBrace();
        jb.appendValue("name"); jb.appendColon(); jb.appendValue(name);
        jb.appendComma();

        jb.appendValue("properties");
        jb.appendColon();
        jb.append(properties);
        jb.appendComma();

        sb.append(UriTools.encodePath(name));
        jb.appendValue("links");
        jb.appendColon();

        jb.appendOpenArray();
        jb.appendOpenBrace();
        jb.appendValue("rel"); jb.appendColon(); jb.appendValue("canonical");
        jb.appendComma();
        jb.appendValue("href");
        jb.appendColon();
        jb.appendValue(sb.toString());
        jb.appendCloseBrace();
        jb.appendCloseArray();

        jb.appendCloseBrace();
    }

    /**
     * Clamps numRows to maxRows and writes the clamped value back. With maxRows 500, a request for
     * unlimited rows or for 800 rows gets 500, while 100 stays 100. When maxRows is unlimited,
     * numRows is returned unchanged.
     */
    protected int getRowLimit() {

        int nRows = numRows;

        if (maxRows != UNLIMITED_ROWS)
            if ((nRows == UNLIMITED_ROWS) || (nRows > maxRows))
                nRows = numRows = maxRows;

        return nRows;
    }

    /**
     * The first entry of ALL_VERSIONS, returned as that same object, which checkServiceSteps's
     * reference comparison depends on.
     */
    protected String getCurrentVersion() {

        return ALL_VERSIONS[0];
    }
}
