/*
 * Maps an HTTP method, the parsed path (account, collection, key) and an optional command onto
 * operations against a JSON document store, and turns each result into a RestResponse. runRequest
 * reads the connection, limits, arguments and path, checks them, builds the database object
 * through setupDatabase, and then dispatches by method code and command to one private operation.
 * Each operation reopens its collection by name into the shared jcol field and replaces collName
 * with the name the store returns, which the later link headers and documentList's binary mode
 * rely on. Results either stream lazily from cursors registered with the resource closer or are
 * buffered whole into byte arrays; failures become 400 or 500 responses.
 */
package oracle.json.rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;

import oracle.json.api.JsonCursor;
import oracle.json.api.JsonDocument;
import oracle.json.api.JsonStoreException;
import oracle.json.api.OracleJsonCollection;
import oracle.json.api.OracleJsonDatabase;
import oracle.json.common.CollectionCache;
import oracle.json.common.JsonListCursor;
import oracle.json.common.MetadataCache;
import oracle.json.common.MetricsCollector;
import oracle.json.common.ResourceCloser;
import oracle.json.parser.FindSpecification;
import oracle.json.parser.IndexSpecification;
import oracle.json.parser.JsonPath;
import oracle.json.parser.QueryException;
import oracle.json.rdbms.JsonDatabaseImpl;
import oracle.json.rdbms.TableCollectionImpl;
import oracle.json.util.ByteArray;
import oracle.json.util.JsonByteArray;
import oracle.json.util.LimitedInputStream;
import oracle.json.util.UriTools;

/**
 * Default REST request handler for writeable access.
 * It runs simple operations via GET, PUT, POST and DELETE.
 * It also supports command-style operations (such as, insert
 * into a collection) that are submitted via the POST method,
 * with a JSON content that specifies the operation.
 */

public class DefaultRestHandler extends RestHandler
{
  /**
   * Shared metadata cache from the caller; when it is null, setupDatabase builds a CollectionCache
   * for the account instead.
   */
  private final MetadataCache mdcache;
  /**
   * Stays null until setupDatabase runs, so runRequest must call setupDatabase before any
   * operation method.
   */
  private OracleJsonDatabase jdb = null;
  /**
   * Collection most recently opened by an operation; documentList reads its binary flag, so it
   * must be set first, and listCollections overwrites it once for each name it lists.
   */
  private OracleJsonCollection jcol = null;

  /**
   * Create a new REST handler.
   * <P>
   * @param req      request (provides all the input information)
   * @param closer   resource closer (keeps track of all the resources)
   * @param mc       metrics collector
   * @param mdcache  metadata cache
   */

  public DefaultRestHandler(RequestCaller req, ResourceCloser closer,
                            MetricsCollector mc, MetadataCache mdcache)
  {
    super(req, closer, mc);
    this.mdcache = mdcache;
  }

  /**
   * Create a new REST handler with no cache.
   * <P>
   * @param req      request (provides all the input information)
   * @param closer   resource closer (keeps track of all the resources)
   * @param mc       metrics collector
   */

  public DefaultRestHandler(RequestCaller req, ResourceCloser closer,
                            MetricsCollector mc) {
    this(req, closer, mc, null);
  }

  /**
   * Feeds the list through a JsonListCursor and a DefaultInputStream with no row limit, then
   * buffers the whole output and closes the stream. Because the body is fully built here, nothing
   * is registered with the closer. A 201 code also switches the output to keys only.
   */
  private RestResponse documentList(List<JsonDocument> jlist, int rcode)
    throws JsonStoreException, IOException
  {
    JsonListCursor cursor = new JsonListCursor(jlist);
    CursorInputStream cis = new DefaultInputStream(cursor, UNLIMITED_ROWS);
    cis.setBinaryMode(jcol.isBinary());
    if (crossRef)
      cis.enableCrossReference();
    // A created document is reported by its key only
    if (rcode == 201)
      cis.setKeysOnly();
    JsonByteArray jba = new JsonByteArray();
    jba.append(cis);
    cis.close();
    InputStream ins = new ByteArrayInputStream(jba.toArray());
    return new RestResponse(ins, "application/json", rcode);
  }

  /**
   * Plain result lists go out with status 200 and full document content.
   */
  private RestResponse documentList(List<JsonDocument> jlist)
    throws JsonStoreException, IOException
  {
    return documentList(jlist, 200);
  }

  /**
   * Uses a one-element list and status 201, so the response body lists only the new document's
   * key.
   */
  private RestResponse singleDocument(JsonDocument jdoc)
    throws JsonStoreException, IOException
  {
    ArrayList<JsonDocument> jlist = new ArrayList<JsonDocument>(1);
    jlist.add(jdoc);
    return documentList(jlist, 201);
  }

  /**
   * An existing collection is left unchanged and answered with a default response, so repeating
   * the create does not fail. Otherwise the collection is created from the JSON body's
   * specification, from the standard properties when there is no body type, or with store defaults
   * when the specification yields no properties.
   */
  private RestResponse createCollection()
    throws JsonStoreException, IOException
  {
    jcol = jdb.openCollection(collName);
    if (jcol != null) {
      collName = jcol.getName();
      return new RestResponse();
    }

    InputStream slist;
    Properties cparms;

    // requestType is null both when no body was sent and when runRequest cleared a form content
    // type.
    if (requestType != null) {
      if (!matchesType(requestType,"application/json"))
        return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE, requestType);
      slist = req.getBody(false);
      if (slist != null) {
        // The body is read fully; an empty body becomes a null stream, so
        // buildCollectionProperties receives no specification rather than zero bytes.
        ByteArray sdata = ByteArray.loadStream(slist);
        int slen = sdata.getLength();
        if (slen == 0) {
          slist = null;
        }
        else {
          byte[] sbuff = sdata.getArray();
          slist = new ByteArrayInputStream(sbuff,0,slen);
        }
      }
      // Any exception from parsing the specification is logged and reported as a bad collection
      // specification rather than propagated.
      try {
        cparms = jdb.buildCollectionProperties(slist);
      }
      catch (Exception ex) {
        log.severe(ex.toString());
        return buildBadRequest(RestMessage.RR_BAD_COLL_SPEC, collName);
      }
      // An empty Properties set is treated like no specification, so the single-argument create is
      // used.
      if (cparms != null && cparms.size() == 0)
        cparms = null;
    }
    else {
      cparms = jdb.getCollectionStandardProperties();
    }

    if (cparms == null) {
      jcol = jdb.createCollection(collName);
    }
    else {
      jcol = jdb.createCollection(collName, cparms);
    }
    // A null result from the create call gets a bare 200 with no Location header; only a created
    // collection gets 201 and a Location link ending in a slash.
    if (jcol == null) {
      return new RestResponse(200);
    }
    collName = jcol.getName();
    RestResponse resp = new RestResponse(201);
    StringBuilder luri = makeLinkUri(true);
    luri.append(UriTools.encodePath(collName));
    luri.append("/");
    resp.setHeader("Location",luri.toString());
    return resp;
  }

  /**
   * Answers not-found when the collection cannot be opened; otherwise drops it and returns a
   * default response.
   */
  private RestResponse dropCollection()
    throws JsonStoreException
  {
    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();
    jcol.drop();
    return new RestResponse();
  }

  /**
   * With dlevel true (HEAD) only the collection count is returned in a header with no body.
   * Otherwise the body is {"items":[...],"more":bool}, where more tells whether the page stopped
   * before the end of the names.
   */
  private RestResponse listCollections(boolean dlevel)
    throws JsonStoreException
  {
    boolean first = true;
    int count = 0;
    int limit = numRows;
    boolean more = false;

    if (dlevel) {
      int csize = jdb.getCollectionNames().size();
      RestResponse resp = new RestResponse((InputStream)null,
                                           "application/json");
      resp.setHeader("X-Account-Container-Count", Integer.toString(csize));
      return resp;
    }

    // One name more than the page size is requested to detect further pages: numRows 10 gives
    // limit 11, the eleventh collection that opens sets more and breaks, so at most 10 entries are
    // written.
    List<String> cnames;
    if (numRows == UNLIMITED_ROWS) {
      limit = Integer.MAX_VALUE;
    }
    else {
      ++limit;
    }
    // A start key is used only for ascending listings; with descending set the offset, limit or
    // full-list branch is taken instead.
    if ((startKey != null) && (!descending)) {
      cnames = jdb.getCollectionNames(limit,startKey);
    }
    else if (offsetRow > 0) {
      cnames = jdb.getCollectionNames(limit,(int)offsetRow);
    }
    else if (numRows != UNLIMITED_ROWS) {
      cnames = jdb.getCollectionNames(limit);
    }
    else {
      cnames = jdb.getCollectionNames();
    }

    StringBuilder luri = makeLinkUri(true);
    int baselen = luri.length();

    JsonByteArray jba = new JsonByteArray();
    jba.appendOpenBrace();
    jba.appendValue("items");
    jba.appendColon();
    jba.appendOpenArray();
    // Names whose collection fails to open are skipped and are not counted toward the limit.
    for (String cn : cnames) {
      jcol = jdb.openCollection(cn);
      if (jcol == null) continue;
      ++count;
      if (count >= limit) {
        more = true;
        break;
      }
      String desc  = jcol.getDescription();
      String cname = jcol.getName();
      if (first)
        first = false;
      else
        jba.appendComma();
      // The link buffer is cut back to the base URI before each entry, so every entry builds its
      // link from the same prefix.
      luri.setLength(baselen);
      writeCollectionEntry(jba, luri, cname, desc);
    }
    jba.appendCloseArray();
    jba.appendComma();
    jba.appendValue("more");
    jba.appendColon();
    jba.append(more ? "true" : "false");
    jba.appendCloseBrace();
    return new RestResponse(jba,"application/json");
  }

  /**
   * With dlevel false (HEAD) the response has no body; with dlevel true (OPTIONS) the body is the
   * collection description and the Allow header leaves out PUT and DELETE for read-only
   * collections.
   */
  private RestResponse getCollectionMeta(boolean dlevel)
    throws JsonStoreException, IOException
  {
    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();
    String desc = jcol.getDescription();
    RestResponse resp;
    if (!dlevel) {
      resp = new RestResponse((InputStream)null,"application/json");
    }
    else {
      resp = new RestResponse(desc,"application/json");
      String allow;
      if (jcol.isReadOnly())
        allow = "GET,HEAD,POST,OPTIONS";
      else
        allow = "GET,HEAD,POST,PUT,DELETE,OPTIONS";
      resp.setHeader("Allow",allow);
    }
    return resp;
  }

  /**
   * Picks a cursor from the request arguments, then wraps it in a DefaultInputStream configured
   * for paging, selection mode and counts. Keys-only output is buffered whole; any other mode
   * streams lazily, so the cursor and stream stay open after return and the closer must release
   * them.
   */
  private RestResponse getCollection()
    throws JsonStoreException, IOException
  {
    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();

    JsonCursor cursor;
    int limit = numRows;
    boolean overflow = false;

    // Select mode 1 returns keys only, select mode 2 returns data only
    if (maxRows != UNLIMITED_ROWS) {
      if ((limit == UNLIMITED_ROWS) || (limit > maxRows)) {
        limit = maxRows;
        if (selectMode == SELECT_MODE_KEYS)
          limit *= 10;
      }
    }
    // The store is asked for one row more than the page limit, and the limit is decreased again
    // before the stream is built: numRows 20 queries 21 rows while the stream receives 20.
    if ((limit != UNLIMITED_ROWS) && (limit < Integer.MAX_VALUE)) {
      overflow = true;
      ++limit;
    }
    // Branches are tried in priority order; the start-key and time-range branches pass no row
    // limit to the store.
    if (startKey != null) {
      cursor = jcol.find(startKey,descending);
    }
    else if ((sinceTime != null) || (untilTime != null)) {
      cursor = jcol.find(sinceTime,untilTime);
    }
    else if (selectMode == SELECT_MODE_KEYS) {
      cursor = jcol.findKeys(limit,offsetRow);
    }
    else if (offsetRow > 0) {
      cursor = jcol.find(limit,offsetRow);
    }
    else if (numRows != UNLIMITED_ROWS) {
      cursor = jcol.find(limit);
    }
    else {
      cursor = jcol.find();
    }

    if (cursor == null) {
      return buildNotFound(RestMessage.RR_NOT_FOUND);
    }
    // The cursor is registered so the closer releases it even when the response is streamed after
    // this method returns.
    closer.register(cursor);
    if (overflow)
      --limit;
    CursorInputStream cis = new DefaultInputStream(cursor,limit);
    cis.setCloser(closer);
    cis.setBinaryMode(jcol.isBinary());
    if (crossRef)
      cis.enableCrossReference();
    if (selectMode == SELECT_MODE_KEYS)
      cis.setKeysOnly();
    // Offset and page size are set only for non-time queries, and the start offset only when no
    // start key is given.
    if ((sinceTime == null) && (untilTime == null)) {
      if ((startKey == null) && (offsetRow >= 0))
        cis.setStartOffset(offsetRow);
      cis.setPageSize(limit);
    }
    if (descending)
      cis.setDescending();

    // Page links are added only in the default selection mode; keys-only and data-only output
    // carry none.
    if ((selectMode != SELECT_MODE_KEYS) &&
        (selectMode != SELECT_MODE_DATA)) {
      StringBuilder luri = makeLinkUri(true);
      luri.append(UriTools.encodePath(collName));
      cis.setPageUri(luri.toString());
    }
    // limit can still be UNLIMITED_ROWS here when neither a requested limit nor a server cap
    // applies.
    if (limit != UNLIMITED_ROWS)
      cis.setServerLimit(limit);
    // The total count costs an extra count query on the collection and is requested only when a
    // row limit was given.
    if (requestCount && (numRows != UNLIMITED_ROWS))
      cis.setTotalResults(jcol.count());

    final InputStream ins;
    if (selectMode == SELECT_MODE_KEYS) {
      JsonByteArray jba = new JsonByteArray();
      jba.append(cis);
      cis.close();
      byte[] buff = jba.toArray();
      ins = new ByteArrayInputStream(buff);
    }
    else {
      if (selectMode == SELECT_MODE_DATA)
        cis.setDataOnly();
      closer.register(cis);
      ins = cis;
    }

    return new RestResponse(ins,"application/json");
  }

  /**
   * Builds a 304 response with no body.
   */
  private RestResponse sendNotModified(JsonDocument jdoc) {
    return new RestResponse(304);
  }

  /**
   * With dlevel true (HEAD) the response carries headers but no body. A matching ETag or
   * If-Modified-Since value returns 304; otherwise the document is read whole or as a byte range.
   * When a conditional lookup finds the document but the tag differs, that document is returned
   * and any range is not applied.
   */
  private RestResponse getDocument(boolean dlevel)
    throws RestException, JsonStoreException
  {
    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();

    JsonDocument jdoc = null;
    String range = req.getHeader("Range");
    // Range headers are honoured only for heterogeneous collections, which may hold non-JSON
    // content.
    if (jcol.isHeterogeneous() && (range != null)) {
      parseRange(range);
    }
    if (eTag != null) {
      jdoc = jcol.findVersion(keyString,eTag);
      if (jdoc != null) {
        String vtag = jdoc.getVersion();
        if ((vtag != null) && eTag.equals(vtag))
          return sendNotModified(jdoc);
      }
    }
    else if (modifiedSince != null) {
      jdoc = jcol.findLastModified(keyString,modifiedSince);
      if (jdoc != null) {
        String tstamp = jdoc.getLastModified();
        if ((tstamp != null) && modifiedSince.equals(tstamp))
          return sendNotModified(jdoc);
      }
    }
    else if (dlevel) {
      jdoc = jcol.findVersion(keyString,null);
    }
    if (jdoc == null) {
      // The length is computed in long arithmetic and clamped to int: range_min 100 and range_max
      // 199 give offset 100 and length 100, while a clamped or zero length reads the whole
      // document.
      int rlen = (int)Math.min(Integer.MAX_VALUE, (long)range_max - range_min + 1);
      long rofs = range_min;
      if ((rlen == Integer.MAX_VALUE) || (rlen == 0))
        jdoc = jcol.findOne(keyString);
      else
        jdoc = jcol.findOne(keyString,rofs,rlen);
    }
    if (jdoc == null) return documentNotFound();

    final InputStream jstrm;
    final RestResponse resp;
    boolean json = false;

    // A document without a content type is served as JSON.
    String ctype = jdoc.getContentType();
    if (ctype == null) {
      ctype = "application/json";
      json = true;
    }
    else {
      json = ctype.equalsIgnoreCase("application/json");
    }

    if (dlevel) {
      resp = new RestResponse((InputStream)null,ctype);
    }
    else {
      jstrm = jdoc.getContentStream();
      // A document with no content stream is answered with 204 and its content type instead of an
      // empty 200.
      if (jstrm == null) {
        resp = new RestResponse(204,null,ctype);
      }
      else {
        resp = new RestResponse(jstrm,ctype);
        closer.register(jstrm);
      }
    }
    resp.setEtag(jdoc.getVersion());
    resp.setLastModified(jdoc.getLastModified());
    // Non-JSON content in a heterogeneous collection always advertises byte ranges; Content-Range
    // is added only when content length, total size and fragment offset are all known
    // (non-negative).
    if (jcol.isHeterogeneous() && !json) {
      String rangehdr = null;
      int rangelen = resp.getContentLength();
      if (rangelen >= 0) {
        long totlen = jdoc.getTotalSize();
        if (totlen >= 0) {
          long rangestart = jdoc.getFragmentOffset();
          if (rangestart >= 0) {
            rangehdr = createRangeHeader(rangestart,totlen,rangelen);
          }
        }
      }
      resp.setHeader("Accept-Ranges","bytes");
      if (rangehdr != null) {
        resp.setHeader("Content-Range",rangehdr);
      }
    }
    return resp;
  }

  /**
   * The commit runs whether or not a row was removed; a missing key is reported as not-found after
   * the commit.
   */
  private RestResponse deleteDocument()
    throws RestException, JsonStoreException
  {
    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();
    if (jcol.isReadOnly()) return buildReadOnly(collName);

    boolean dflag = jcol.remove(keyString);
    doCommit();
    if (!dflag) {
      return buildNotFound(RestMessage.RR_DOC_NOT_DELETED, keyString);
    }
    return new RestResponse();
  }

  /**
   * Heterogeneous collections accept any body type and store it with the document; other
   * collections require JSON and leave the content type null. Auto-commit is enabled before the
   * insert and committed after it, and the new key is returned with status 201.
   */
  private RestResponse createDocument()
    throws RestException, JsonStoreException, IOException
  {
    JsonDocument jdoc;
    String ctype = null;

    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();
    if (jcol.isReadOnly()) return buildReadOnly(collName);

    if (requestType == null)
      return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);
    if (jcol.isHeterogeneous())
      ctype = req.getBodyContentType();
    else if (!matchesType(requestType,"application/json"))
      return buildBadMediaType(requestType);
    jdoc = jdb.newDocument(req.getBody(), ctype);
    enableAutoCommit();
    JsonDocument resdoc = jcol.insert(jdoc);
    doCommit();
    if (resdoc == null)
      throw makeException(RestMessage.EX_INSERT_FAILED,collName);
    log.fine(logfmt.debug("Inserted document %s", resdoc.getKey()));
    return singleDocument(resdoc);
  }

  /**
   * Without a key the body is inserted and answered with 201 and the new key; with a key the
   * document is replaced, answered with its new version and timestamp, and a missing key yields
   * not-found rather than an insert. Both paths set a Location header ending in the document key
   * and a slash.
   */
  private RestResponse replaceDocument()
    throws RestException, JsonStoreException, IOException
  {
    JsonDocument jdoc;
    String ctype = null;
    RestResponse resp = null;

    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();
    if (jcol.isReadOnly()) return buildReadOnly(collName);

    JsonDocument resdoc = null;

    if (requestType == null)
      return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);
    if (jcol.isHeterogeneous())
      ctype = req.getBodyContentType();
    else if (!matchesType(requestType,"application/json"))
      return buildBadMediaType(requestType);
    jdoc = jdb.newDocument(keyString, req.getBody(), ctype);
    enableAutoCommit();
    if (keyString == null) {
      resdoc = jcol.insert(jdoc);
      doCommit();
      if (resdoc == null)
        throw makeException(RestMessage.EX_INSERT_FAILED,collName);
      log.fine(logfmt.debug("Inserted document %s", resdoc.getKey()));
      resp = singleDocument(resdoc);
    }
    else {
      resdoc = jcol.replace(keyString, jdoc);
      doCommit();
      if (resdoc == null) return buildNotFound(RestMessage.RR_NOT_FOUND);
      log.fine(logfmt.debug("Updated document %s", resdoc.getKey()));
      resp = new RestResponse();
      resp.setEtag(resdoc.getVersion());
      resp.setLastModified(resdoc.getLastModified());
    }
    StringBuilder buff = makeLinkUri(true);
    buff.append(UriTools.encodePath(collName));
    buff.append("/");
    buff.append(UriTools.encodePath(resdoc.getKey()));
    buff.append("/");
    resp.setHeader("Location",buff.toString());
    return resp;
  }

  /**
   * PATCH and keyed POST requests are handled exactly as a full replace.
   */
  private RestResponse updateDocument()
    throws RestException, JsonStoreException, IOException
  {
    return replaceDocument();
  }

  /**
   * Deletes either the documents matching a query-by-example filter or those whose keys are listed
   * in the body, and reports the removed row count as {"count":n}.
   */
  private RestResponse filteredDelete()
    throws RestException, JsonStoreException
  {
    InputStream slist;

    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();
    if (jcol.isReadOnly()) return buildReadOnly(collName);

    int drows;
    slist = req.getBody(false);
    if ((requestType == null) || (slist == null))
      return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);
    if (!matchesType(requestType,"application/json"))
      return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE, requestType);

    byte[] sbuff;
    int slen;
    try {
      // The body is buffered so it can be read twice: once to classify the specification and once
      // more as the filter document.
      ByteArray sdata = ByteArray.loadStream(slist);
      slen = sdata.getLength();
      if (slen == 0)
        return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);
      sbuff = sdata.getArray();
      InputStream slist2 = new ByteArrayInputStream(sbuff,0,slen);
      FindSpecification fspec = new FindSpecification(slist2);
      if (fspec.isFilter()) {
        InputStream filter = new ByteArrayInputStream(sbuff,0,slen);
        JsonDocument jdoc = jdb.newDocument(filter);
        drows = jcol.remove(jdoc);
      }
      else {
        HashSet keyset = fspec.getKeys();
        // A key-list specification with no keys is rejected before any remove is attempted.
        if ((keyset == null) || (keyset.size() <= 0))
          return buildBadRequest(RestMessage.RR_EMPTY_KEY_LIST,"delete");
        drows = jcol.remove(keyset);
      }
      doCommit();
    }
    catch (QueryException qx) {
      log.warning(qx.toString());
      return buildExceptionResponse(qx, RestMessage.RR_INVALID_ARR_SPEC);
    }
    catch (IOException iox) {
      log.severe(iox.toString());
      return buildBadRequest(RestMessage.RR_INVALID_ARR_SPEC);
    }

    JsonByteArray jba = new JsonByteArray();
    jba.appendOpenBrace();
    jba.appendValue("count");
    jba.appendColon();
    jba.append(Integer.toString(drows));
    jba.appendCloseBrace();
    return new RestResponse(jba,"application/json");
  }

  /**
   * Runs a filter query on jcol, which the caller must have opened. Keys-only mode ignores the
   * projection. The result streams lazily through a stream registered with the closer, limited by
   * numRows without the server cap used in getCollection.
   */
  private RestResponse runQueryByExample(InputStream query, String pspec)
    throws RestException, JsonStoreException, IOException
  {
    JsonDocument qdoc;
    JsonCursor cursor;
    int limit = numRows;

    qdoc = jdb.newDocument(query);
    // When SQL display is requested and the collection is table-backed, it is told to return the
    // generated query.
    if (showSQL && (jcol instanceof TableCollectionImpl)) {
      TableCollectionImpl tcol = (TableCollectionImpl)jcol;
      tcol.returnQuery();
    }
    if (selectMode == SELECT_MODE_KEYS) {
      cursor = jcol.findKeys(qdoc);
    }
    else if (pspec != null) {
      cursor = jcol.find(qdoc,jdb.newDocument(pspec));
    }
    else {
      cursor = jcol.find(qdoc);
    }
    if (cursor == null) {
      return buildNotFound(RestMessage.RR_NOT_FOUND);
    }
    // The offset is applied by reading and discarding rows: offset 3 discards three rows, and if
    // the cursor runs out first it is closed and an empty stream is returned.
    if (offsetRow > 0) {
      for (long offset = 0; offset < offsetRow; ++offset) {
        if (cursor.next() == null) {
          cursor.close();
          cursor = null;
          break;
        }
      }
    }

    InputStream ins;
    if (cursor != null) {
      CursorInputStream cis = new DefaultInputStream(cursor,limit);
      cis.setBinaryMode(jcol.isBinary());
      if (crossRef)
        cis.enableCrossReference();
      switch (selectMode) {
      case SELECT_MODE_KEYS:
        cis.setKeysOnly();
        break;
      case SELECT_MODE_DATA:
        cis.setDataOnly();
        break;
      default:
        break;
      }
      closer.register(cis);
      ins = cis;
    }
    else {
      ins = new LimitedInputStream();
    }

    return new RestResponse(ins,"application/json");
  }

  /**
   * A request with neither a body type nor a body, or with an empty JSON body, is answered as a
   * plain collection listing. A body without a content type is rejected. A filter runs as
   * query-by-example; otherwise the body must list keys, and the matching documents are returned
   * together.
   */
  private RestResponse executeQuery()
    throws RestException, JsonStoreException, IOException
  {
    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();

    InputStream rslist;
    boolean urlform = false;
    boolean emptylist;

    if (requestType == null)
      urlform = true;
    else if (!matchesType(requestType,"application/json")) {
      return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE,requestType);
    }
    rslist = req.getBody(false);
    if (rslist == null)
      urlform = true;
    else if (urlform)
      return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE,"(unknown)");

    emptylist = false;
    byte[] rdbuff = null;
    int rdlen     = 0;

    // The body is buffered so the filter branch can read it a second time after FindSpecification
    // has consumed it.
    if (!urlform) {
      ByteArray rdata = ByteArray.loadStream(rslist);
      rdlen = rdata.getLength();
      if (rdlen == 0)
        emptylist = true;
      else {
        rdbuff = rdata.getArray();
        rslist = new ByteArrayInputStream(rdbuff,0,rdlen);
      }
    }
    if (urlform || emptylist)
      return getCollection();
    try {
      FindSpecification fspec = new FindSpecification(rslist);
      if (fspec.isFilter()) {
        rslist = new ByteArrayInputStream(rdbuff,0,rdlen);
        return runQueryByExample(rslist, fspec.getProjection());
      }
      HashSet keyset = fspec.getKeys();
      if ((keyset == null) || (keyset.size() <= 0))
        return buildBadRequest(RestMessage.RR_EMPTY_KEY_LIST,"query");
      List<JsonDocument> jlist = jcol.findSet(keyset);
      return documentList(jlist);
    }
    catch (QueryException qx) {
      log.warning(qx.toString());
      return buildExceptionResponse(qx, RestMessage.RR_INVALID_QUERY_SPEC);
    }
    catch (JsonStoreException dx) {
      log.severe(dx.toString());
      return buildExceptionResponse(dx, RestMessage.RR_INVALID_QUERY_SPEC);
    }
  }

  /**
   * The JSON array body is streamed through InsertArrayIterator straight into the collection
   * without buffering, then committed. The inserted documents are returned with status 200. Parse
   * failures arriving as IO, no-such-element or illegal-argument exceptions are reported as an
   * invalid bulk insert.
   */
  private RestResponse arrayInsert()
    throws RestException, JsonStoreException
  {
    List<JsonDocument> jlist;
    InputStream istrm;

    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();
    if (jcol.isReadOnly()) return buildReadOnly(collName);

    if (requestType == null)
      return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);
    if (!matchesType(requestType,"application/json")) {
      return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE,requestType);
    }
    istrm = req.getBody(false);
    if (istrm == null) {
      return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);
    }
    try {
      jlist = new ArrayList<JsonDocument>();
      InsertArrayIterator iter = new InsertArrayIterator(jdb, istrm);
      jlist = jcol.insert(iter);
      doCommit();
      return documentList(jlist);
    }
    catch (IOException iox) {
      log.severe(iox.toString());
      return buildExceptionResponse(iox, RestMessage.RR_INVALID_BULK_INSERT);
    }
    catch (NoSuchElementException nex) {
      return buildExceptionResponse(nex, RestMessage.RR_INVALID_BULK_INSERT);
    }
    catch (IllegalArgumentException jx) {
      return buildExceptionResponse(jx, RestMessage.RR_INVALID_BULK_INSERT);
    }
  }

  /**
   * Parses the body as an index specification and creates an index with its name, uniqueness flag
   * and JSON path columns; a specification that fails to parse is reported as an invalid index
   * create.
   */
  private RestResponse indexBuild()
    throws RestException, JsonStoreException
  {
    InputStream slist;
    String indexname;

    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();

    if (requestType == null)
      return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);
    if (!matchesType(requestType,"application/json")) {
      return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE,requestType);
    }
    slist = req.getBody(false);
    if (slist == null)
      return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);

    IndexSpecification ixspec = new IndexSpecification(slist);
    try {
      indexname = ixspec.parse();
    }
    catch (QueryException qx) {
      log.warning(qx.toString());
      return buildExceptionResponse(qx, RestMessage.RR_INVALID_INDEX_CREATE);
    }
    boolean uniqflag  = ixspec.isUnique();
    JsonPath[] jpaths = ixspec.getColumns();
    jcol.createIndex(indexname,uniqflag,jpaths);
    return new RestResponse(200);
  }

  /**
   * Parses the same kind of index specification but uses only its name; a null name drops nothing
   * and still returns 200.
   */
  private RestResponse indexDrop()
    throws RestException, JsonStoreException
  {
    InputStream slist;
    String indexname;

    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();

    if (requestType == null)
      return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);
    if (!matchesType(requestType,"application/json")) {
      return buildBadRequest(RestMessage.RR_BAD_CONTENT_TYPE,requestType);
    }
    slist = req.getBody(false);
    if (slist == null)
      return buildBadRequest(RestMessage.RR_NO_BODY_UPLOAD);

    IndexSpecification ixspec = new IndexSpecification(slist);
    try {
      indexname = ixspec.parse();
    }
    catch (QueryException qx) {
      log.warning(qx.toString());
      return buildExceptionResponse(qx, RestMessage.RR_INVALID_INDEX_DROP);
    }
    if (indexname != null) {
      jcol.dropIndex(indexname);
    }
    return new RestResponse(200);
  }

  /**
   * Refuses read-only collections, otherwise empties the collection and returns 200.
   */
  private RestResponse truncateCollection()
    throws RestException, JsonStoreException
  {
    jcol = jdb.openCollection(collName);
    if (jcol == null) return collectionNotFound();
    collName = jcol.getName();
    if (jcol.isReadOnly()) return buildReadOnly(collName);
    jcol.truncate();
    return new RestResponse(200);
  }

  /**
   * Runs the commands that map onto plain operations, using POST or GET with extensions disabled.
   * CREATE and DROP need a collection without a key, DELETE needs both, and UPLOAD needs only a
   * collection, inserting when no key is given. A null result means the combination did not match,
   * and runRequest continues with normal dispatch.
   */
  private RestResponse convenienceCommand()
    throws RestException, JsonStoreException, IOException
  {
    switch (command) {
    case COMMAND_CREATE:
      if ((collName != null) && (keyString == null))
        return createCollection();
      break;
    case COMMAND_DROP:
      if ((collName != null) && (keyString == null))
        return dropCollection();
      break;
    case COMMAND_DELETE:
      if ((collName != null) && (keyString != null))
        return deleteDocument();
      break;
    case COMMAND_UPLOAD:
      if (collName != null)
        return replaceDocument();
      break;
    }
    return null;
  }

  /**
   * Needs conn and account to be set already, so runRequest calls it only after the path is
   * parsed.
   */
  @Override
  protected void setupDatabase() {
    if (mdcache != null) {
      jdb = new JsonDatabaseImpl(conn, account, mdcache, metrics);
    }
    else {
      jdb = new JsonDatabaseImpl(conn, account, new CollectionCache(account),
                                 metrics);
    }
  }

  /**
   * Steps run in a fixed order: connection, configuration, arguments, path checks, database setup,
   * body type, method override, commands, then dispatch. Any method code the switch does not
   * handle falls through to the unsupported-method response at the end.
   */
  @Override
  public RestResponse runRequest(int method) {

    conn = req.getConnection();
    if (conn == null) {
      return new RestResponse(503, RestMessage.RR_NO_DB_CON.get());
    }

    try {
      senseAutoCommit();
      getLimitConfiguration();
      getArguments();
      getPathComponents();
      if (account == null)
        return buildBadRequest(RestMessage.RR_MUST_SPEC_ACCT);
      if (req.getExtraSteps() != null)
        return buildBadRequest(RestMessage.RR_TOO_MANY_PATH_STEPS,
                               makeLinkUri(true,true).toString());
      boolean isCollection = req.isCollectionResource();
      // An empty collection name is treated as absent, so a key with an empty collection is
      // rejected just below.
      if ((collName != null) && collName.isEmpty())
        collName = null;
      if ((keyString != null) && (collName == null))
        return buildBadRequest(RestMessage.RR_COLL_NAME_EMPTY);
      if (isCollection && (keyString != null))
        return buildBadRequest(RestMessage.RR_TOO_MANY_PATH_STEPS,
                               makeLinkUri(true,true).toString());
      setupDatabase();
      // Method codes: 1 HEAD, 2 GET, 3 POST, 4 PUT, 5 DELETE, 6 OPTIONS, 7 PATCH
      if ((method == 4) ||
          (method == 7) ||
          (method == 3)) {
        // Form-encoded and multipart bodies clear requestType, so operations treat them as having
        // no JSON body.
        requestType = req.getBodyContentType();
        if (requestType != null) {
          if (matchesType(requestType,"application/x-www-form-urlencoded"))
            requestType = null;
          else if (matchesType(requestType,"multipart/form-data"))
            requestType = null;
        }
      }
      // The override applies only to POST; for example, an override of 5 dispatches as DELETE and
      // skips the convenience commands.
      if ((method == 3) && (overrideMethod != 0)) {
        method = overrideMethod;
      }
      if ((method == 3) ||
          ((method == 2) && !extensionsEnabled)) {
        RestResponse cresp = convenienceCommand();
        if (cresp != null) return cresp;
      }
      // A command on a non-POST method is rejected, except a GET with extensions disabled, which
      // is logged and continues to normal dispatch.
      if ((command != COMMAND_NONE) && (method != 3)) {
        if (extensionsEnabled || (method != 2)) {
          log.warning(logfmt.warn("Command %s restricted to POST requests",
                                  action));
          return buildBadRequest(RestMessage.RR_INVALID_COMMAND,action);
        }
        log.warning(logfmt.warn("Running command %s via GET",action));
      }
      checkServiceSteps();
      // Without a collection, a service named without a version lists versions, HEAD returns the
      // collection count, GET lists collections, and any other method is rejected.
      if (collName == null) {
        if ((serviceName != null) && (serviceVersion == null))
          return listVersions(ALL_VERSIONS);
        if (method == 1)
          return listCollections(true);
        else if (method == 2)
          return listCollections(false);
        return buildBadRequest(RestMessage.RR_MUST_SPEC_COLL,
                 ProtocolConstants.methodCodeToName(method));
      }
      switch (method) {
      case 4:
        // PUT on a collection path with no trailing slash and no key creates the collection; any
        // other PUT replaces or inserts a document.
        if ((collName != null) && (!isCollection) && (keyString == null))
          return createCollection();
        return replaceDocument();
      case 3:
        if (command == COMMAND_NONE) {
          if (keyString != null)
            return updateDocument();
          return createDocument();
        }
        // Commands act on whole collections, so a POST command with a document key is rejected.
        if (keyString != null)
          return buildBadRequest(RestMessage.RR_INVALID_CMD_DOC, action);
        switch (command) {
        case COMMAND_QUERY:
          return executeQuery();
        case COMMAND_UPDATE:
          return filteredUpdate();
        case COMMAND_DELETE:
          return filteredDelete();
        case COMMAND_TRUNCATE:
          return truncateCollection();
        case COMMAND_INDEX:
          return indexBuild();
        case COMMAND_UNINDEX:
          return indexDrop();
        case COMMAND_INSERT:
          return arrayInsert();
        default:
          return buildNotImplemented(RestMessage.RR_NOT_IMPLEMENTED, action);
        }
      case 5:
        if (keyString != null)
          return deleteDocument();
        return dropCollection();
      case 2:
        if (keyString != null)
          return getDocument(false);
        return getCollection();
      case 1:
        if (keyString != null)
          return getDocument(true);
        return getCollectionMeta(false);
      case 6:
        if (keyString != null)
          return buildBadRequest(RestMessage.RR_INVALID_OP_DOC);
        return getCollectionMeta(true);
      case 7:
        if (keyString == null)
          return buildBadRequest(RestMessage.RR_MUST_SPEC_DOC);
        return updateDocument();
      }
    }
    catch (IOException iox) {
      log.severe(iox.toString());
      return new RestResponse(500,iox.toString());
    }
    catch (IllegalArgumentException iax) {
      log.severe(iax.toString());
      return new RestResponse(400,iax.toString());
    }
    catch (JsonStoreException dx) {
      log.severe(dx.toString());
      int rcode = 400;
      String estr = formatMessage(rcode, dx.getErrorCode(),
                          dx.getErrorPrefix(), dx.getErrorMessage(), dx);
      return new RestResponse(rcode, estr, "application/json");
    }
    catch (RestException rx) {
      log.severe(rx.toString());
      int rcode = 400;
      String estr = formatMessage(rcode, rx.getErrorCode(),
                          rx.getErrorPrefix(), rx.getErrorMessage(), rx);
      return new RestResponse(rcode, estr, "application/json");
    }
    RestMessage msg = RestMessage.RR_UNSUPPORTED_METHOD;
    String mname = ProtocolConstants.methodCodeToName(method);
    String xstr  = makeLinkUri(true,true).toString();
    return buildBadRequest(msg, mname, xstr);
  }
}
