/*
 * Serves one REST request against a SODA document store. runRequest gets a connection, reads the
 * request's limits, arguments and path into inherited fields, and builds the database handle in
 * setupDatabase. It then dispatches on the method code and any command to a collection or document
 * operation. Each operation reopens the named collection into the shared jcol and colladmin fields
 * and replaces collName with the name the store reports, so later steps such as building Location
 * URIs use that name. Writes roll back on OracleException or RuntimeException and commit on
 * success. Results are streamed or buffered as JSON, and exceptions become JSON error responses.
 */
package oracle.json.rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;

import oracle.json.common.Configuration;
import oracle.json.common.MetricsCollector;
import oracle.json.common.OracleListCursor;
import oracle.json.common.ResourceCloser;
import oracle.json.parser.FindSpecification;
import oracle.json.parser.QueryException;
import oracle.json.util.ByteArray;
import oracle.json.util.JsonByteArray;
import oracle.json.util.UriTools;
import oracle.soda.OracleCollection;
import oracle.soda.OracleCollectionAdmin;
import oracle.soda.OracleCursor;
import oracle.soda.OracleDatabaseAdmin;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.OracleOperationBuilder;
import oracle.soda.rdbms.impl.CollectionDescriptor;
import oracle.soda.rdbms.impl.OracleCollectionImpl;
import oracle.soda.rdbms.impl.OracleDatabaseImpl;
import oracle.soda.rdbms.impl.OracleDocumentFragmentImpl;
import oracle.soda.rdbms.impl.OracleDocumentImpl;
import oracle.soda.rdbms.impl.OracleOperationBuilderImpl;
import oracle.soda.rdbms.impl.SODAUtils;
import oracle.soda.rdbms.impl.SQLTextCarrier;
import oracle.soda.rdbms.impl.TableCollectionImpl;
import oracle.soda.rdbms.impl.cache.CacheOfDescriptorCaches;
import oracle.soda.rdbms.impl.cache.DescriptorCache;

/**
 * The methods here share state through fields rather than parameters: the inherited request fields
 * (collName, keyString, command, limits, eTag and so on) plus the database and collection handles
 * below. Every operation method therefore depends on runRequest having filled those fields first.
 */
public class SodaRestHandler extends RestHandler{

    /**
     * May be null; setupDatabase then builds the database with no descriptor cache.
     */
    private final CacheOfDescriptorCaches cacheOfDescriptorCaches;

    /**
     * Stays null until setupDatabase runs, so no operation method may be called before it.
     */
    private OracleDatabaseImpl jdb = null;

    /**
     * Each operation overwrites this by reopening collName. documentList and runQueryByExample
     * cast it to OracleCollectionImpl to read the binary flag, so it must hold an opened
     * collection when they run.
     */
    private OracleCollection   jcol = null;
    /**
     * Set from jdb.admin() in setupDatabase and used only for listing collection names.
     */
    private OracleDatabaseAdmin   dbadmin = null;
    /**
     * Set from jcol.admin() after each successful open, and used for names, metadata, read-only
     * and heterogeneous checks.
     */
    private OracleCollectionAdmin colladmin = null;

    /**
     * Create a RestHandler instance.
     * This object processes REST requests.
     *
     * @param req the RequestCaller object
     * @param cl the object used to close resources
     * @param metrics the MetricsCollector object
     * @param cacheOfDescriptorCaches the descriptor cache (may be null)
     */

    public SodaRestHandler(RequestCaller req,
                           ResourceCloser cl,
                           MetricsCollector metrics,
                           CacheOfDescriptorCaches cacheOfDescriptorCaches) {
        // The request, closer and metrics are kept by the superclass. Only the cache is held here.
        super(req, cl, metrics);
        this.cacheOfDescriptorCaches = cacheOfDescriptorCaches;
    }

    public SodaRestHandler(RequestCaller req,
                           ResourceCloser cl,
                           MetricsCollector metrics) {
        // Same as the four-argument constructor with no descriptor cache, so each database built
        // by setupDatabase gets a null cache.
        this(req, cl, metrics, null);
    }
    /**
     * Translate an OracleException to a RestResponse, without the "soda-error"
     * wrapper.
     *
     * @param oex the OracleException
     *
     * @return the RestResponse object.
     */

    private RestResponse buildUnwrappedResponse(OracleException oex) {

        // The classifier's type selects the HTTP status: 1 gives 500, 2 gives 400, 3 gives 501,
        // and any other value falls back to 400.
        int type = SodaExceptionClassifier.getErrorType(oex);

        String statement = null;

        // SQL text is only available when the exception carries it; otherwise statement stays null
        // and is passed on as null.
        if (oex instanceof SQLTextCarrier)
            statement = ((SQLTextCarrier)oex).getSQL();
        int htype;

        switch (type) {

        case 1:
            htype = 500;
            break;

        case 2:
            htype = 400;
            break;

        case 3:
            htype = 501;
            break;

        default:
            htype = 400;
            break;
        }

        int errcode = SodaExceptionClassifier.getErrorCode(oex);
        String errprefix = SodaExceptionClassifier.getErrorPrefix(oex);
        String errmsg = SodaExceptionClassifier.getErrorMessage(oex);
        String fullstr;

        // With extensions enabled the whole exception goes to formatMessage; otherwise only the
        // SQL statement text does, which may be null.
        if (extensionsEnabled)
            fullstr = formatMessage(htype, errcode, errprefix, errmsg, oex);
        else fullstr = formatMessage(htype, errcode, errprefix, errmsg, statement);
        // The formatted string is the JSON body, and the mapped status is the response code.
        return new RestResponse(htype, fullstr, "application/json");
    }

    /**
     * Prepare a sequence of documents into a RestResponse
     *
     * @param docs a Collection of JSON documents.
     * @param status the HTTP status.
     *
     * @return a RestResponse containing the JSON documents.
     */

    private RestResponse documentList(List<OracleDocument> docs, int status)
        throws RestException, OracleException, IOException {

        // Wrapping the in-memory list in a cursor lets the same SodaInputStream serializer used
        // for query results write it.
        OracleListCursor curs = new OracleListCursor(docs);

        // UNLIMITED_ROWS makes the stream emit every document in the list, however many there are.
        CursorInputStream strm = new SodaInputStream(curs, UNLIMITED_ROWS);
        strm.setCloser(closer);
        // Binary mode follows the current collection, so jcol must already be open.
        strm.setBinaryMode(((OracleCollectionImpl)jcol).isBinary());

        if (crossRef)
            strm.enableCrossReference();
        // Status 201 marks newly created documents, and for those only keys are written, not
        // content.
        if (status == 201)
            strm.setKeysOnly();

        // The output is fully buffered and the stream closed before the response is built, so
        // nothing here depends on the closer after return.
        JsonByteArray ja = new JsonByteArray();
        ja.append(strm);
        strm.close();

        ByteArrayInputStream in = new ByteArrayInputStream(ja.toArray());

        RestResponse resp = new RestResponse(in, "application/json", status);

        // A Location header is added only when exactly one document was created. A 201 for several
        // documents gets none.
        if (status == 201)
        {
            if (docs.size() == 1) {
                String uri = getDocumentLocation(docs.get(0));
                resp.setHeader("Location", uri);
            }
        }
        return resp;
    }

    /**
     * Plain listing with status 200, so full document output is written rather than keys only.
     */
    private RestResponse documentList(List<OracleDocument> docs)
        throws RestException, OracleException, IOException
    {
        return documentList(docs, 200);
    }

    /**
     * Always uses 201, so the response lists only the key and carries a Location header for this
     * one document.
     */
    private RestResponse singleDocument(OracleDocument doc)
        throws RestException, OracleException, IOException
    {
        ArrayList<OracleDocument> docs = new ArrayList<OracleDocument>(1);
        docs.add(doc);
        return documentList(docs, 201);
    }

    /**
     * Returns 200 without reading the body when the collection already exists. Otherwise it builds
     * a descriptor from a JSON body, or a standard one when no content type was sent, creates the
     * collection and answers 201 with a Location.
     */
    private RestResponse createCollection()
        throws RestException, OracleException, IOException
    {
        // The name is replaced with the store's reported name so the response refers to the
        // existing collection as the store knows it.
        jcol = jdb.openCollection(collName);

        if (jcol != null) {
            colladmin = jcol.admin();
            collName = colladmin.getName();
            return new RestResponse(200);
        }

        InputStream content = null;
        CollectionDescriptor.Builder builder;
        // A non-null content type is accepted only when it matches application/json; anything else
        // is a 400.
        if (requestType != null) {
            if (!matchesType(requestType, "application/json"))
                return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE, requestType);
            content = req.getBody(false);
            if (content != null) {
                ByteArray buf = ByteArray.loadStream(content);
                // A zero-length body is turned back into null, so jsonToBuilder sees the same
                // input as when no body stream was returned.
                int len = buf.getLength();
                if (len == 0)
                    content = null;
                else content = new ByteArrayInputStream(buf.getArray(), 0, len);
            }
            try {
                // Any exception from parsing the specification is logged and becomes a 400 naming
                // the collection, not a 500.
                builder = CollectionDescriptor.jsonToBuilder(content);
            } catch (Exception e) {
                log.severe(e.toString());
                return buildBadRequest(RestMessage.RR_BAD_COLL_SPEC, collName);
            }
        }
        else builder = CollectionDescriptor.createStandardBuilder();

        CollectionDescriptor cd = builder.buildDescriptor(collName);

        // A null result here is answered with 200 and no Location, the same answer as for an
        // existing collection.
        jcol = jdb.createCollection(collName, cd, "NEW");

        if (jcol == null) {
            return new RestResponse(200);
        }

        collName = jcol.admin().getName();

        RestResponse resp = new RestResponse(201);

        // Location is the base link URI plus the encoded collection name and a trailing slash, for
        // example ".../mycoll/".
        StringBuilder uri = makeLinkUri(true);
        uri.append(UriTools.encodePath(collName));
        uri.append("/");
        resp.setHeader("Location", uri.toString());

        return resp;
    }

    /**
     * Missing collections give 404. When dropping is disabled, an existing collection still gets a
     * 400 and is left in place.
     */
    private RestResponse dropCollection()
        throws RestException, OracleException
    {
        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        collName = colladmin.getName();

        if (dropCollectionDisabled) {
            return buildBadRequest(RestMessage.RR_DROP_COLL_DISABLED, collName);
        } else {
            colladmin.drop();
        }

        return new RestResponse(200);
    }

    /**
     * With counting set, returns no body and only a header holding the number of collection names.
     * Otherwise it writes {"items":[...],"more":bool}, reading one row past the requested limit to
     * decide "more".
     */
    private RestResponse listCollections(boolean counting)
        throws RestException, OracleException
    {
        List<String> names;
        boolean first = true;
        int limit = numRows;
        int totalNum = 0;
        boolean moreRows = false;

        if (counting) {
            names = dbadmin.getCollectionNames();
            totalNum = names.size();
            RestResponse resp = new RestResponse((InputStream) null, "application/json");
            resp.setHeader("X-Account-Container-Count", Integer.toString(totalNum));
            return resp;
        }

        int baseUriLength;

        // A sentinel row is requested beyond the visible limit. For numRows 10, limit becomes 11;
        // seeing an 11th openable collection sets more to true and only 10 are written.
        if (limit == UNLIMITED_ROWS)
            limit = Integer.MAX_VALUE;
        else limit++;   // Count a sentinel row

        // A start key is used only for ascending order. A descending request with a start key
        // falls through to the offset, limit or full-list branches.
        if ((startKey != null) && !descending)
        {
            names = dbadmin.getCollectionNames(limit, startKey);
        }
        else if (offsetRow > 0)
        {
            names = dbadmin.getCollectionNames(limit, (int)(offsetRow));
        }
        else if (numRows != UNLIMITED_ROWS)
        {
            names = dbadmin.getCollectionNames(limit);
        }
        else {
            names = dbadmin.getCollectionNames();
        }

        // The base URI is built once. Its length is kept so the loop can cut the builder back
        // before each entry.
        StringBuilder tmpuri = makeLinkUri(true);
        baseUriLength = tmpuri.length();

        JsonByteArray buf = new JsonByteArray();

        buf.appendOpenBrace();
        buf.appendValue("items");
        buf.appendColon();
        buf.appendOpenArray();

        // Names whose collection cannot be opened are skipped and do not count toward the limit or
        // the sentinel.
        for (String name: names)
        {
            jcol = jdb.openCollection(name);

            if (jcol == null)
                continue;   // Very unlikely unless the user starts tinkering

            totalNum++;

            // The check comes before anything is written for this name, so the sentinel collection
            // never appears in items.
            if (totalNum >= limit)
            {
                moreRows = true;
                break;
            }
            colladmin = jcol.admin();
            OracleDocument descriptor = colladmin.getMetadata();
            // Missing metadata is written as the literal text null.
            String descString = (descriptor == null ? "null" :
                                 descriptor.getContentAsString());
            String reportedName = colladmin.getName();

            if (!first)
                buf.appendComma();
            first = false;

            // baseUriLength is the length of the base link URI. Cutting back to it makes each
            // entry's URI start from the same prefix instead of growing with every entry.
            tmpuri.setLength(baseUriLength);

            // Appends one item for the collection using its reported name, its metadata text and
            // the link builder reset to the base URI.
            writeCollectionEntry(buf, tmpuri, reportedName, descString);
        }

        // Closes the items array and adds the "more" flag, giving for example
        // {"items":[...],"more":true}.
        buf.appendCloseArray();
        buf.appendComma();
        buf.appendValue("more");
        buf.appendColon();
        buf.append(moreRows ? "true" : "false");
        buf.appendCloseBrace();

        return new RestResponse(buf, "application/json");
    }

    /**
     * Used both for metadata-only answers, where full is false, and for full metadata answers.
     * Either way the collection must exist or the result is 404.
     */
    private RestResponse getCollectionMeta(boolean full)
        throws RestException, OracleException, IOException
    {
        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        collName = colladmin.getName();

        // The metadata text is read even when full is false, though only the full response uses
        // it.
        String metaString = colladmin.getMetadata().getContentAsString();
        RestResponse resp;

        // Without full, the body is empty and no Allow header is set.
        if (!full)
            resp = new RestResponse((InputStream) null, "application/json");
        else {
            resp = new RestResponse(metaString, "application/json");
            String allowed;

            // Read-only collections advertise no PUT or DELETE in the Allow header.
            if (colladmin.isReadOnly())
                allowed = "GET,HEAD,POST,OPTIONS";
            else allowed = "GET,HEAD,POST,PUT,DELETE,OPTIONS";
            resp.setHeader("Allow", allowed);
        }
        return resp;
    }

    /**
     * Streams a page of the collection. The page is selected by start key, by time range, or by
     * offset and limit, and one extra sentinel row is fetched so the stream can tell whether more
     * rows exist.
     */
    private RestResponse getCollection()
        throws RestException, OracleException, IOException
    {
        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        collName = colladmin.getName();

        int limit = getRowLimit();
        // The sentinel is skipped for unlimited requests and at Integer.MAX_VALUE, where adding
        // one would overflow. For a limit of 25, 26 rows are requested and the visible limit is
        // restored to 25 below.
        boolean roomForSentinel = ((limit != UNLIMITED_ROWS) && (limit < Integer.MAX_VALUE));
        if (roomForSentinel)
            limit++;    // Count a sentinel row

        OracleOperationBuilder builder = jcol.find();

        ((OracleOperationBuilderImpl) builder).returnQuery(showSQL);

        // Header-only fetch drops document content, since keys-only output needs no bodies.
        if (selectMode == SELECT_MODE_KEYS)
            builder.headerOnly();   // clears content selection

        // An empty start key sets exactStart to true. Direction follows the descending flag, and
        // the row hint includes the sentinel.
        if (startKey != null) {
            Boolean exactStart = (startKey.length() == 0);
            ((OracleOperationBuilderImpl) builder).startKey
                (startKey, new Boolean(!descending), exactStart);
            ((OracleOperationBuilderImpl) builder).firstRowsHint(limit);
        }
        else if ((sinceTime != null) || (untilTime != null)) {
            // Time-range queries are always ordered by descending ID, whatever the descending flag
            // says.
            Boolean ascending = false;  // Order by descending IDs
            ((OracleOperationBuilderImpl) builder).timeRange
                (sinceTime, untilTime, ascending);
            ((OracleOperationBuilderImpl) builder).firstRowsHint(limit);
        }
        else {
            // Offset and limit apply only when neither a start key nor a time range was given. The
            // limit passed here includes the sentinel row.
            if (offsetRow > 0)
            {
                builder.skip(offsetRow);
            }
            if (numRows != UNLIMITED_ROWS)
            {
                builder.limit(limit);
            }
        }

        // A null cursor means the query could not run and is reported as 404.
        OracleCursor curs = builder.getCursor();

        if (curs == null)
            return buildNotFound(RestMessage.RR_QUERY_FAILED);
        // Registering the cursor lets the closer release it after the response is sent, since the
        // stream may read from it lazily.
        closer.register(curs);

        // The stream gets the visible limit, so the sentinel row is read but not emitted.
        if (roomForSentinel)
            limit--;    // Restore it to the visible limit

        CursorInputStream strm = new SodaInputStream(curs, limit);

        strm.setBinaryMode(((OracleCollectionImpl)jcol).isBinary());

        if (crossRef)
            strm.enableCrossReference();
        if (selectMode == SELECT_MODE_KEYS)
            strm.setKeysOnly();
        // Paging data (start offset and page size) is set only outside time-range queries. The
        // start offset also requires that no start key was given.
        if ((sinceTime == null) && (untilTime == null)) {
            if ((startKey == null) && (offsetRow >= 0))
            {
                strm.setStartOffset(offsetRow);
            }
            strm.setPageSize(limit);
        }

        if (descending)
            strm.setDescending();

        // A page URI is set only in full selection mode, never for keys-only or data-only selection.
        if ((selectMode != SELECT_MODE_KEYS) && (selectMode != SELECT_MODE_DATA)) {
            // Paging links get the base link URI with the encoded collection name. Keys-only and
            // data-only output get none.
            StringBuilder uri = makeLinkUri(true);
            uri.append(UriTools.encodePath(collName));
            strm.setPageUri(uri.toString());
        }
        if (limit != UNLIMITED_ROWS)
            strm.setServerLimit(limit);

        // The total is a separate count query over the whole collection, run only when requested
        // together with a finite row limit.
        if (requestCount && (numRows != UNLIMITED_ROWS)) {
            // The count covers the whole collection, before any limit
            // is applied.
            strm.setTotalResults(jcol.find().count());
        }
        InputStream results;

        // Keys-only output is buffered fully and its stream closed here. Other modes stream
        // straight from the cursor, so the stream is registered with the closer instead.
        if (selectMode == SELECT_MODE_KEYS) {
            JsonByteArray buf = new JsonByteArray();
            buf.append(strm);
            strm.close();

            results = new ByteArrayInputStream(buf.toArray());
        }
        else {
            if (selectMode == SELECT_MODE_DATA)
                strm.setDataOnly();
            closer.register(strm);
            results = strm;
        }
        return new RestResponse(results, "application/json");
    }

    /**
     * The document is not used; the answer is a bare 304 with no body or headers.
     */
    private RestResponse sendNotModified(OracleDocument doc)
    {
        return new RestResponse(304);
    }

    /**
     * Fetches one document by key, honoring a version or last-modified condition with a 304 and a
     * byte range for non-JSON content in heterogeneous collections. With headOnly, the same
     * headers are returned without a body.
     */
    private RestResponse getDocument(boolean headOnly)
        throws RestException, OracleException
    {
        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        collName = colladmin.getName();

        OracleDocument odoc = null;
        OracleDocumentFragmentImpl frag = null;

        String rangeHeader = req.getHeader("Range");

        // Range requests are only parsed for heterogeneous collections.

        if (colladmin.isHeterogeneous() && (rangeHeader != null))
            parseRange(rangeHeader);

        // The lookup is filtered by version. When the version differs, no document is found and
        // execution falls through to a plain fetch by key below.
        if (eTag != null)
        {
            OracleOperationBuilder builder = jcol.find();
            builder.key(keyString);
            builder.version(eTag);
            odoc = builder.getOne();

            if (odoc != null) {
                String serverVer = odoc.getVersion();
                if ((serverVer != null) && eTag.equals(serverVer))
                    return sendNotModified(odoc);
            }
        }
        else if (modifiedSince != null)
        {
            // Same pattern with the modification time: a matching time gives 304, and a miss
            // leaves odoc null for the plain fetch.
            OracleOperationBuilder builder = jcol.find();
            builder.key(keyString);
            ((OracleOperationBuilderImpl) builder).lastModified(modifiedSince);
            odoc = builder.getOne();

            if (odoc != null) {
                String serverTime = odoc.getLastModified();
                if ((serverTime != null) && modifiedSince.equals(serverTime))
                    return sendNotModified(odoc);
            }
        }
        else if (headOnly) {
            // HEAD-style lookups fetch only the header. When one is found, the plain fetch below
            // is skipped.
            OracleOperationBuilder builder = jcol.find();
            builder.key(keyString);
            builder.headerOnly();
            odoc = builder.getOne();
        }
        if (odoc == null) {
            // The range length is computed in long to avoid int overflow, then capped. For
            // range_min 100 and range_max 199 the length is 100, so a 100-byte fragment starting
            // at offset 100 is fetched.
            int rangeLength = (int)Math.min(Integer.MAX_VALUE, (long)range_max - range_min + 1);
            long offset = range_min;
            // A capped or zero length means no usable range, so the whole document is read.
            if ((rangeLength == Integer.MAX_VALUE) || (rangeLength == 0))
                odoc = jcol.findOne(keyString);
            else {
                frag = ((TableCollectionImpl)jcol).findFragment(keyString, offset, rangeLength);
                odoc = frag;
            }
        }

        if (odoc == null)
            return documentNotFound();

        boolean json = false;
        String responseType = odoc.getMediaType();

        // A document with no media type is served as application/json and treated as JSON for
        // range handling.
        if (responseType == null) {
            responseType = "application/json";
            json = true;
        }
        else json = responseType.equalsIgnoreCase("application/json");

        RestResponse resp;

        // Without a body, the version and last-modified headers are still set below.
        if (headOnly)
            resp = new RestResponse((InputStream) null, responseType);
        else {
            // Null content produces 204 with the document's media type. Otherwise the stream is
            // registered so the closer releases it after sending.
            InputStream content = ((OracleDocumentImpl) odoc).getContentAsStream();

            if (content == null)
                resp = new RestResponse(204, null, responseType);
            else {
                resp = new RestResponse(content, responseType);
                closer.register(content);
            }
        }
        resp.setEtag(odoc.getVersion());
        resp.setLastModified(odoc.getLastModified());

        // Range headers apply only to non-JSON content in heterogeneous collections. Accept-Ranges
        // is always added there, but Content-Range only when a fragment was fetched and its offset
        // and total length are known.
        if (colladmin.isHeterogeneous() && !json) {
            String rangeResponse = null;
            int rangeLength = resp.getContentLength();

            if ((rangeLength >= 0) && (frag != null))
            {
                long dbLength = frag.getTotalDatabaseObjectLength();

                if (dbLength >= 0) {
                    long offset = frag.getOffset();

                    if (offset >= 0)
                        rangeResponse = createRangeHeader(offset, dbLength, rangeLength);
                }
            }
            resp.setHeader("Accept-Ranges", "bytes");
            if (rangeResponse != null)
                resp.setHeader("Content-Range", rangeResponse);
        }
        return resp;
    }

    /**
     * Removes one document by key, and by version when eTag is set. The change is rolled back on
     * any failure and committed on success. Zero removals give 404 without a version and 412 with
     * one.
     */
    private RestResponse deleteDocument()
        throws RestException, OracleException
    {
	int removed;

        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        collName = colladmin.getName();

        // Read-only collections are refused before any removal is attempted.
        if (colladmin.isReadOnly())
            return buildReadOnly(collName);

        OracleOperationBuilder builder = jcol.find();
        try
        {
            builder.key(keyString);
            if (eTag != null)
            {
                builder.version(eTag);
            }
            removed = builder.remove();
        }
        catch (OracleException e)
        {
            // Both failure paths roll back and rethrow, so runRequest maps the exception to an
            // error response.
            doRollback();
            throw e;
        }
        catch (RuntimeException e)
        {
            doRollback();
            throw e;
        }
        // The commit runs even when nothing was removed, before the count is checked.
        doCommit();

        if (removed <= 0)
        {
            // With a version given, the failure is reported as a
            // failed precondition.
            if (eTag == null)
                return buildNotFound(RestMessage.RR_DOC_NOT_DELETED, keyString);
            else return buildPreconditionFailed(RestMessage.RR_DOC_NOT_DELETED, keyString);
        }

        return new RestResponse(200);
    }

    /**
     * Inserts the request body as a new document with a store-assigned key and answers 201 with
     * only the new key and a Location header. The body must be JSON unless the collection is
     * heterogeneous.
     */
    private RestResponse createDocument()
        throws RestException, OracleException, IOException
    {
        OracleDocument doc;
        String contType = null;

        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        collName = colladmin.getName();

        if (colladmin.isReadOnly())
            return buildReadOnly(collName);

        // A missing content type means no usable body, since form bodies were already cleared in
        // runRequest.
        if (requestType == null)
            return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);

        // Set the content type before constructing the document

        if (colladmin.isHeterogeneous())
            contType = req.getBodyContentType();
        else {
            if (!matchesType(requestType, "application/json"))
                return buildBadMediaType(requestType);
        }

        // A null key asks the store to assign one on insert.
        doc = jdb.createDocumentFromStream(null, req.getBody(), contType);

        enableAutoCommit();

        try {
            doc = jcol.insertAndGet(doc);
        }
        catch (OracleException e)
        {
            doRollback();
            throw e;
        }
        catch (RuntimeException e)
        {
            doRollback();
            throw e;
        }
        doCommit();

        // A null insert result becomes a RestException, which runRequest answers with a 400 JSON
        // error.
        if (doc == null)
            throw makeException(RestMessage.EX_INSERT_FAILED, collName);

        log.fine(logfmt.debug("Inserted document %s", doc.getKey()));

        return singleDocument(doc);
    }

    /**
     * Shared by PUT-style requests, updateDocument and the upload command. Without a key it
     * inserts like createDocument and answers 201. With a key it replaces, or saves under the
     * client's key, and answers 200 with version headers.
     */
    private RestResponse replaceDocument()
        throws RestException, OracleException, IOException
    {
        OracleDocument doc = null;
        String contType = null;

        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        collName = colladmin.getName();

        if (colladmin.isReadOnly())
            return buildReadOnly(collName);

        if (requestType == null)
            return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);

        // Set the content type before constructing the document

        if (colladmin.isHeterogeneous())
            contType = req.getBodyContentType();
        else {
            if (!matchesType(requestType, "application/json"))
                return buildBadMediaType(requestType);
        }

        // When a key is present, the new document is built with it, so save and replace operate on
        // that key.
        doc = jdb.createDocumentFromStream(keyString, req.getBody(), contType);

        enableAutoCommit();

        RestResponse resp;

        // If there's no key, insert the document; the Location URI is
        // returned to the client.

        if (keyString == null)
        {
            try
            {
                doc = jcol.insertAndGet(doc);
            }
            catch (OracleException e)
            {
                doRollback();
                throw e;
            }
            catch (RuntimeException e)
            {
                doRollback();
                throw e;
            }
            doCommit();
            if (doc == null)
                throw makeException(RestMessage.EX_INSERT_FAILED, collName);

            log.fine(logfmt.debug("Inserted document %s", doc.getKey()));

            resp = singleDocument(doc);
        }
        else {
            try
            {
                // Collections with client-assigned keys use save, which does not use the eTag.
                // Otherwise the replace is restricted to the key and, if given, the version.
                if (((OracleCollectionImpl)jcol).hasClientAssignedKeys())
                {
                    doc = jcol.saveAndGet(doc);
                }
                else {
                    OracleOperationBuilder builder = jcol.find();
                    builder.key(keyString);

                    if (eTag != null)
                        builder.version(eTag);

                    doc = builder.replaceOneAndGet(doc);
                }
            }
            catch (OracleException e)
            {
                doRollback();
                throw e;
            }
            catch (RuntimeException e)
            {
                doRollback();
                throw e;
            }
            doCommit();
            // A failed replace with a version gives 412, and without one 404, matching
            // deleteDocument.
            if (doc == null)
            {
                if (keyString == null)
                    return buildNotFound(RestMessage.RR_NOT_FOUND);
                else if (eTag == null)
                    return buildNotFound(RestMessage.RR_DOC_NOT_UPDATED, keyString);
                else return buildPreconditionFailed(RestMessage.RR_DOC_NOT_UPDATED, keyString);
            }

            log.fine(logfmt.debug("Updated document %s", doc.getKey()));

            resp = new RestResponse(200);
            resp.setEtag(doc.getVersion());
            resp.setLastModified(doc.getLastModified());
        }
        // Both outcomes get a Location. On the insert path this repeats the value singleDocument
        // already set.
        resp.setHeader("Location", getDocumentLocation(doc));
        return resp;
    }

    /**
     * Builds base link URI + encoded collection name + "/" + encoded key. It uses the collName
     * field, so the collection must already have been opened and renamed to its reported name.
     */
    private String getDocumentLocation(OracleDocument doc)
    {
        StringBuilder uri = makeLinkUri(true);
        uri.append(UriTools.encodePath(collName));
        uri.append("/");
        uri.append(UriTools.encodePath(doc.getKey()));
        return uri.toString();
    }

    /**
     * Has no behavior of its own; an update is handled exactly like a replace.
     */
    private RestResponse updateDocument()
        throws RestException, OracleException, IOException
    {
        return replaceDocument();
    }

    /**
     * Delete documents according to a query-by-example.
     */

    private RestResponse filteredDelete()
        throws RestException, OracleException
    {
        // Requires an existing, writable collection and a non-empty JSON body. The outcome is
        // reported as {"count":n}.
        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        collName = colladmin.getName();

        if (colladmin.isReadOnly())
            return buildReadOnly(collName);

        InputStream content = req.getBody(false);
        int removed;

        if ((requestType == null) || (content == null))
            return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);

        if (!matchesType(requestType, "application/json"))
            return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE, requestType);

        try {
            // The body is loaded into memory so it can be read twice: once to classify the
            // specification and once as the filter document.
            ByteArray buf = ByteArray.loadStream(content);
            int len = buf.getLength();
            if (len == 0)
                return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);
            byte array[] = buf.getArray();

            ByteArrayInputStream in1 = new ByteArrayInputStream(array, 0, len);
            FindSpecification find = new FindSpecification(in1);

            OracleOperationBuilder builder = jcol.find();

            // A filter specification deletes every document matching the query-by-example;
            // otherwise the specification must carry a non-empty key list.
            if (find.isFilter()) {
                ByteArrayInputStream in2 = new ByteArrayInputStream(array, 0, len);
                OracleDocument filter = jdb.createDocumentFromStream(in2);
                try
                {
                    removed = builder.filter(filter).remove();
                }
                catch (OracleException e)
                {
                    doRollback();
                    throw e;
                }
                catch (RuntimeException e)
                {
                    doRollback();
                    throw e;
                }
            }
            else {
                HashSet<String> keys = find.getKeys();

                // An empty or missing key list is a 400 naming the delete operation, and nothing
                // is removed.
                if ((keys == null) || (keys.size() <= 0))
                    return buildBadRequest(RestMessage.RR_EMPTY_KEY_LIST, "delete");

                try
                {
                    removed = builder.keys(keys).remove();
                }
                catch (OracleException e)
                {
                    doRollback();
                    throw e;
                }
                catch (RuntimeException e)
                {
                    doRollback();
                    throw e;
                }
            }
            // A single commit covers whichever removal ran. Parse failures are caught below before
            // any removal, so they need no rollback.
            doCommit();
        } catch (QueryException qe) {
            log.warning(qe.toString());
            return buildExceptionResponse(qe, RestMessage.RR_INVALID_ARR_SPEC);
        } catch (IOException io) {
            log.severe(io.toString());
            return buildBadRequest(RestMessage.RR_INVALID_ARR_SPEC);
        }
        // Builds the reply by hand, for example {"count":3} when three documents were removed.
        JsonByteArray buf = new JsonByteArray();
        buf.appendOpenBrace();
        buf.appendValue("count");
        buf.appendColon();
        buf.append(Integer.toString(removed));
        buf.appendCloseBrace();

        return new RestResponse(buf, "application/json");
    }

    /**
     * Query by example.  This returns a cursor stream provided by
     * SodaInputStream.
     */

    private RestResponse runQueryByExample(InputStream content,
                                           String projection)
        throws RestException, OracleException, IOException {
        // The SQL builder requires an OracleDocument, not a stream.
        // so load the incoming content.

        int limit = getRowLimit();
        // The limit from getRowLimit is applied directly, with no sentinel row, and the filter is
        // the whole specification document.
        OracleDocument qbe = jdb.createDocumentFromStream(content);

        OracleOperationBuilder builder = jcol.find();

        ((OracleOperationBuilderImpl) builder).returnQuery(showSQL);

        if (selectMode == SELECT_MODE_KEYS)
            builder.headerOnly();   // clears content selection

        if (offsetRow > 0)
            builder.skip(offsetRow);
        // Offset is applied only when positive, then the filter and limit are set on the same
        // builder.
        builder.filter(qbe).limit(limit);

        OracleCursor curs = builder.getCursor();

        // A null cursor is reported as 404, as in getCollection.
        if (curs == null)
            return buildNotFound(RestMessage.RR_QUERY_FAILED);

        CursorInputStream strm = new SodaInputStream(curs, limit);

        strm.setBinaryMode(((OracleCollectionImpl)jcol).isBinary());

        if (crossRef)
            strm.enableCrossReference();

        switch (selectMode) {
        case SELECT_MODE_KEYS:
            strm.setKeysOnly();
            break;

        case SELECT_MODE_DATA:
            strm.setDataOnly();
            break;

        default:
            break;
        }
        // The stream is registered with the closer because it is returned unread and is consumed
        // while the response is sent.
        closer.register(strm);

        return new RestResponse(strm, "application/json");
    }

    /**
     * Collects documents until the cursor yields null or, for a non-negative limit, until limit
     * documents have been taken. With limit 3 and five available documents the list holds three; a
     * negative limit reads to the end.
     */
    private List<OracleDocument> cursorToList(OracleCursor cursor, int limit)
        throws OracleException
    {
        ArrayList<OracleDocument> list = new ArrayList<OracleDocument>();
        int index = 0;

        for (;;) {

            if ((limit >= 0) && (index >= limit))
                break;
            OracleDocument odoc = cursor.next();
            if (odoc == null)
                break;
            list.add(odoc);
            index++;
        }
        return list;
    }

    /**
     * Runs a query from the filter query parameter or from a JSON request body. It falls back to
     * plain collection listing when there is no filter or the body is empty, and otherwise runs
     * either a query-by-example or a key-list fetch.
     */
    private RestResponse executeQuery(String filter)
        throws RestException, OracleException, IOException
    {
        InputStream inStream;
        boolean unfiltered = false;
        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        collName = colladmin.getName();

        int contentLength = 0;
        byte bodyBytes[] = null;

        // If there is no content, revert to getCollection behavior.
        // If there is a body, but no filter was specified in the URI,
        // use the body.

        if (filter != null) {
            // For GET requests, we look at the 'filter' query parameter.
            bodyBytes = filter.getBytes(Configuration.DEFAULT_CHARSET);
            // The filter parameter is encoded with the configured default charset so it can be
            // parsed the same way as a body.
            contentLength = bodyBytes.length;
            inStream = new ByteArrayInputStream(bodyBytes, 0, contentLength);
        }
        else {
            // A body with no content type is rejected below as "(unknown)". With no content type
            // and no body, the collection is listed instead.
            if (requestType == null)
                unfiltered = true;    // No content type specified by client.
            else
            {
                if (!matchesType(requestType, "application/json"))
                    return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE, requestType);
            }
            inStream = req.getBody(false);
            if (inStream == null)
                unfiltered = true;    // No content.
            else {
                if (unfiltered)
                    return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE, "(unknown)");
            }

            if (!unfiltered)
            {
                ByteArray buf = ByteArray.loadStream(inStream);
                contentLength = buf.getLength();

                // A zero-length body is treated as no filter, not as an error.
                if (contentLength == 0)
                    unfiltered = true;
                else {
                    bodyBytes = buf.getArray();
                    inStream = new ByteArrayInputStream(bodyBytes, 0, contentLength);
                }
            }
        }
        if (unfiltered)
            return getCollection();

        try {
            FindSpecification find = new FindSpecification(inStream);

            if (find.isFilter()) {
                // A fresh stream over the same bytes is needed because FindSpecification has
                // already consumed inStream.
                ByteArrayInputStream specContent = new ByteArrayInputStream(bodyBytes, 0, contentLength);
                return runQueryByExample(specContent, find.getProjection());
            }
            else {
                HashSet<String> keys = find.getKeys();

                // A key-list specification with no keys is a 400 naming the query operation.
                if ((keys == null) || (keys.size() <= 0))
                    return buildBadRequest(RestMessage.RR_EMPTY_KEY_LIST, "query");

                OracleOperationBuilder builder = jcol.find();
                int keyCount = keys.size();
                if (keyCount > 0) {
                    builder.keys(keys);
                }
                OracleCursor curs = builder.getCursor();
                closer.register(curs);
                // The result is capped at the number of requested keys, so three keys yield at
                // most three documents, and it is returned with status 200.
                return documentList(cursorToList(curs, keyCount));
            }
        }
        catch (QueryException qe)
        {
            log.warning(qe.toString());
            return buildExceptionResponse(qe, RestMessage.RR_INVALID_QUERY_SPEC);
        }
    }

    /**
     * Inserts a batch of documents read from the JSON body and returns the inserted documents as a
     * list with status 200. The whole batch is rolled back on failure and committed on success.
     */
    private RestResponse arrayInsert()
        throws RestException, OracleException
    {
        List<OracleDocument> docs;

        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        collName = colladmin.getName();

        if (colladmin.isReadOnly())
            return buildReadOnly(collName);

        if (requestType == null)
            return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);

        if (!matchesType(requestType, "application/json"))
            return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE, requestType);

        InputStream istream = req.getBody(false);

        if (istream == null)
            return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);

        try {
            docs = new ArrayList<OracleDocument>();
            // The iterator produces documents from the body stream as the insert consumes them.
            ArrayInsertIterator docIter = new ArrayInsertIterator(jdb, istream);

            try
            {
                docs = jcol.insertAndGet(docIter);
            } catch (OracleException e) {
                doRollback();
                throw e;
            } catch (RuntimeException e) {
                doRollback();
                throw e;
            }
            doCommit();
            return documentList(docs);
        }
        catch (IOException e) {
            log.severe(e.toString());
            return buildExceptionResponse(e, RestMessage.RR_INVALID_BULK_INSERT);
        }
        catch (NoSuchElementException e) {
            return buildExceptionResponse(e, RestMessage.RR_INVALID_BULK_INSERT);
        }
        catch (IllegalArgumentException e) {
            return buildExceptionResponse(e, RestMessage.RR_INVALID_BULK_INSERT);
        }
    }

    /**
     * Creates an index from the specification given as the whole JSON request body, answering 200
     * on success. It uses the same body checks as the other JSON commands.
     */
    private RestResponse indexBuild()
        throws RestException, OracleException
    {
        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        collName = colladmin.getName();

        if (requestType == null)
            return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);
        if (!matchesType(requestType, "application/json"))
            return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE, requestType);
        InputStream istream = req.getBody(false);
        if (istream == null)
            return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);
        OracleDocument index = jdb.createDocumentFromStream(istream);
        colladmin.createIndex(index);

        return new RestResponse(200);
    }

    /**
     * Drops the index described by the JSON body through the collection implementation, with the
     * same body checks as indexBuild.
     */
    private RestResponse indexDrop()
        throws RestException, OracleException
    {
        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        collName = colladmin.getName();

        if (requestType == null)
            return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);
        if (!matchesType(requestType, "application/json"))
            return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE, requestType);
        InputStream istream = req.getBody(false);
        if (istream == null)
            return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);

        OracleDocument index = jdb.createDocumentFromStream(istream);
        ((OracleCollectionImpl)jcol).dropIndex(index);

        return new RestResponse(200);
    }

    /**
     * Empties an existing collection; no body is needed. collName is not replaced with the
     * reported name here.
     */
    private RestResponse truncateCollection()
        throws RestException, OracleException
    {
        jcol = jdb.openCollection(collName);

        if (jcol == null)
            return collectionNotFound();

        colladmin = jcol.admin();
        colladmin.truncate();

        return new RestResponse(200);
    }

    /**
     * Handle convenience commands issued via alternate HTTP verbs.
     */

    private RestResponse convenienceCommand()
        throws RestException, OracleException, IOException
    {

        // Returns null when the command does not fit the path, for example drop with a key, so
        // runRequest continues with normal dispatch.
        switch (command) {

        case COMMAND_CREATE:
            if ((collName != null) && (keyString == null))
                return createCollection();
            break;

        case COMMAND_DELETE:
            if ((collName != null) && (keyString != null))
                return deleteDocument();
            break;

        case COMMAND_DROP:
            if ((collName != null) && (keyString == null))
                return dropCollection();
            break;

        // Upload works with or without a key, since replaceDocument inserts when the key is null.
        case COMMAND_UPLOAD:
            if (collName != null)
                return replaceDocument();
            break;

        default:
            break;
        }

        return null;
    }

    /**
     * Make sure the database is entirely configured.
     */

    @Override
    protected void setupDatabase() {
        // Caches are shared per account and fall back to the application name when there is no
        // account. putIfAbsentAndGet returns the cache already held for that name or a newly
        // registered one.
        DescriptorCache cache = null;
        if (cacheOfDescriptorCaches != null) {

            String account = this.account;
            if (account == null) {
                account = appname;
            }

            cache = cacheOfDescriptorCaches.putIfAbsentAndGet(account);
        }

        // The database is rebuilt on the current connection for each call, and dbadmin is
        // refreshed with it.
        jdb = new OracleDatabaseImpl(conn, cache, metrics, true, false);
        dbadmin = jdb.admin();
    }

    /**
     * Run a REST request.
     *
     * @param reqType Either a standard HTTP request code, or a SODA-specific
     * code (which correspond to our interpretation of the request-URI.)
     *
     * @return a RestResponse object, which the caller will send to the
     * network as an HTTPResponse.
     */

    @Override
    public RestResponse runRequest(int reqType)
    {
        // Without a connection the request is answered with 503 and no further work is done.
        conn = req.getConnection();

        if (conn == null)
            return new RestResponse(503, RestMessage.RR_NO_DB_CON.get());

        try
        {
            try
            {
                // The database version is stored in sqlSyntaxLevel. A failure to read it becomes a
                // RestException and a 400 JSON error.
                sqlSyntaxLevel = SODAUtils.getDatabaseVersion(conn);
            } catch (SQLException e) {
                log.severe(e.toString());
                throw new RestException(e);
            }
            // These calls fill the inherited fields that every later check and operation reads, so
            // they must run before any validation or dispatch.
            senseAutoCommit();
            getLimitConfiguration();
            getArguments();
            getPathComponents();

            if (req.getExtraSteps() != null)
                return buildBadRequest(RestMessage.RR_TOO_MANY_PATH_STEPS, makeLinkUri(true, true).toString());

            boolean isCollection = req.isCollectionResource();

            // If we specify a collection resource, the collName may be empty.
            // In this case, set it to null if we're finding all the collections
            // in the system.

            if ((collName != null) && (collName.length() == 0))
                collName = null;

            if ((keyString != null) && (collName == null))
                return buildBadRequest(RestMessage.RR_COLL_NAME_EMPTY);

            if (isCollection && (keyString != null))
                return buildBadRequest(RestMessage.RR_TOO_MANY_PATH_STEPS, makeLinkUri(true, true).toString());

            setupDatabase();

            // Only codes 4, 7 and 3 read a body content type. Form-encoded and multipart bodies
            // are treated as if no body were sent, so later checks see requestType as null.
            if ((reqType == 4) || (reqType == 7) ||
                (reqType == 3))
            {
                requestType = req.getBodyContentType();
                if (requestType != null)
                {
                    if (matchesType(requestType, "application/x-www-form-urlencoded"))
                    {
                        // If it's a URL-encoded form, ignore the body.
                        requestType = null;
                    }
                    else if (matchesType(requestType, "multipart/form-data"))
                    {
                        // Multipart form content is ignored as well.
                        requestType = null;
                    }
                }
            }

            // An override method replaces the request type.

            if ((reqType == 3) && (overrideMethod != 0))
            {
                // The override applies only to POST (code 3) and replaces the code used for all
                // dispatch below.
                reqType = overrideMethod;
            }

            // Convenience commands run for POST, and for GET only when extensions are disabled. A
            // null result falls through to normal handling.
            if ((reqType == 3) || ((reqType == 2) && !extensionsEnabled))
            {
                RestResponse convResponse = convenienceCommand();
                if (convResponse != null)
                    return convResponse;
            }

            // A command on anything but POST is a 400, except GET with extensions disabled, which
            // is allowed with a warning.
            if ((command != COMMAND_NONE) && (reqType != 3)) {
                if (extensionsEnabled || (reqType != 2)) {
                    log.warning(logfmt.warn("Command %s restricted to POST requests", action));
                    return buildBadRequest(RestMessage.RR_INVALID_COMMAND, action);
                }
                log.warning(logfmt.warn("Running command %s via GET", action));
            }

            // If there's a query parameter, and the method is GET, upgrade it
            // to a query command.

            if ((qFilter != null) && (reqType == 2))
                command = COMMAND_QUERY;

            checkServiceSteps();

            // Without a collection, only listing is possible: versions when just a service is
            // named, a count for code 1, a collection list for GET, and 400 for anything else.
            if (collName == null) {
                // If only a service name is given, list its versions.

                if ((serviceName != null) && (serviceVersion == null))
                    return listVersions(ALL_VERSIONS);
                else if (reqType == 1)
                    return listCollections(true);
                else if (reqType == 2)
                    return listCollections(false);
                return buildBadRequest(RestMessage.RR_MUST_SPEC_COLL,
                                       ProtocolConstants.methodCodeToName(reqType));
            }

            switch (reqType) {

            case 3:
                // A POST with no command inserts the body as a new document, or updates when a key
                // is present. A command combined with a key is a 400.
                if (command == COMMAND_NONE) {
                    if (keyString != null)
                        return updateDocument();
                    else return createDocument();
                }
                else if (keyString != null)
                    return buildBadRequest(RestMessage.RR_INVALID_CMD_DOC, action);
                // Every branch of this inner switch returns, so the outer case never falls through
                // to code 4.
                switch (command) {

                case COMMAND_INSERT:
                    return arrayInsert();

                case COMMAND_DELETE:
                    return filteredDelete();

                case COMMAND_QUERY:
                    return executeQuery(null);

                case COMMAND_INDEX:
                    return indexBuild();

                case COMMAND_UNINDEX:
                    return indexDrop();

                case COMMAND_TRUNCATE:
                    return truncateCollection();

                case COMMAND_UPDATE:
                    return filteredUpdate();

                default:
                    return buildNotImplemented(RestMessage.RR_NOT_IMPLEMENTED, action);
                }
            case 4:

                // Code 4 on a non-collection path with no key creates the collection. Otherwise it
                // goes to replaceDocument, which inserts when there is no key.
                if (!isCollection && (keyString == null))
                    return createCollection();
                return replaceDocument();

            case 2:
                // GET without a key lists the collection, or runs a query when the command was
                // upgraded above.
                if (keyString == null)
                {
                    if (command == COMMAND_QUERY)
                        return executeQuery(qFilter);
                    return getCollection();
                }
                return getDocument(false);

            case 6:
                // Code 6 applies only to collections and returns the full metadata with an Allow
                // header.
                if (keyString != null)
                    return buildBadRequest(RestMessage.RR_INVALID_OP_DOC);
                return getCollectionMeta(true);

            case 1:
                // Code 1 returns headers only: collection metadata without a body, or document
                // headers without a body.
                if (keyString == null)
                    return getCollectionMeta(false);
                return getDocument(true);

            case 5:
                // Code 5 drops the collection when no key is given and deletes the document
                // otherwise.
                if (keyString == null)
                    return dropCollection();
                return deleteDocument();

            case 7:
                // Code 7 requires a document key and is handled as a replace.
                if (keyString == null)
                    return buildBadRequest(RestMessage.RR_MUST_SPEC_DOC);
                return updateDocument();

            default:
                return buildBadRequest(RestMessage.RR_UNSUPPORTED_METHOD,
                                       ProtocolConstants.methodCodeToName(reqType),
                                       makeLinkUri(true, true).toString());
            }
        } catch (IOException e) {
            log.severe(e.toString());
            return new RestResponse(500, e.toString());
        } catch (IllegalArgumentException e) {
            log.severe(e.toString());
            return new RestResponse(400, e.toString());
        } catch (OracleException exception) {
            log.severe(exception.toString());
            return buildUnwrappedResponse(exception);
        } catch (RestException exception) {
            log.severe(exception.toString());
            int code = 400;
            String str = formatMessage(code, exception.getErrorCode(), exception.getErrorPrefix(),
                                       exception.getErrorMessage(), exception);
            return new RestResponse(code, str, "application/json");
        }
    }
}
