/*
 * Presents a cursor of documents as one JSON response read byte by byte. It emits a lead such as
 * {"items":[, then one object per document with id, etag, timestamps, a self link and the value,
 * then a trailer with hasMore, count, optional paging fields, links, sqlStatement and
 * keyPositions. A state machine in nextState fills a single buffer with one chunk at a time: the
 * lead, a document header, that document's payload, the next header, and finally the trailer. fill
 * drains the buffer and clears it, which triggers the next state on the following call. Subclasses
 * supply nextDoc, isClosed and close. The setters only affect output not yet produced, so they
 * belong before the first read.
 */
package oracle.json.rest;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.logging.Logger;

import oracle.json.common.Configuration;
import oracle.json.common.ResourceCloser;
import oracle.json.util.JsonByteArray;
import oracle.json.util.UriTools;

abstract class CursorInputStream extends InputStream implements Closeable {

    protected static final Logger log = Logger.getLogger(CursorInputStream.class.getName());
    
    /**
     * The default lead; setCollectionName replaces it with the collection name as the key.
     */
    private static final String RESPONSE_LEAD_STRING = "{\"items\":[";
    private static final byte[] RESPONSE_LEAD_BYTES =
        RESPONSE_LEAD_STRING.getBytes(Configuration.DEFAULT_CHARSET);
    private static final byte[] NULL_VALUE_BYTES =
        "null".getBytes(Configuration.DEFAULT_CHARSET);

    /**
     * Value bytes of the current document, streamed right after its header while in
     * READ_STATE_KEY.
     */
    private byte[] payload    = null;
    /**
     * Current chunk, with bufpos..bufend not yet copied out; null means the next state must
     * produce a chunk.
     */
    private byte[] buffer     = null;
    private int    bufpos     = 0;
    private int    bufend     = 0;
    private byte[] single     = new byte[1];
    /**
     * Reused for the lead, every document header and the trailer.
     */
    private JsonByteArray scratch = new JsonByteArray();

    /**
     * START emits the lead. FETCH fetches the first document with no comma, and NEXT fetches later
     * ones. KEY means a header was emitted and its payload is pending. CLOSE means the trailer was
     * written or the cursor is closed.
     */
    private static final int READ_STATE_START = 0;
    private static final int READ_STATE_FETCH = 1;
    private static final int READ_STATE_NEXT  = 2;
    private static final int READ_STATE_KEY   = 3;
    private static final int READ_STATE_CLOSE = 4;

    private int readState = READ_STATE_START;
    /**
     * Documents emitted so far; also the trailer's count and the input for the closing-brace
     * decision.
     */
    private int rowCount  = 0;
    /**
     * Only a positive value limits output, per the check in fetch.
     */
    private int rowLimit  = RestHandler.UNLIMITED_ROWS;

    private boolean dataOnly    = false;
    private boolean keysOnly    = false;
    private boolean isBinary    = true;
    private boolean useIntegerVersion = false;

    private byte[] responseLead = RESPONSE_LEAD_BYTES;

    /**
     * The value -1 means unset; the trailer writes offset, limit and totalResults only when they
     * are 0 or more.
     */
    private int  serverLimit   = -1;
    private int  pageSize      = -1;
    private String pageUri     = null;
    private long startOffset   = -1;
    private long totalResults  = -1;
    private boolean descending = false;
    
    /**
     * First and last keys emitted, used to build toID and fromID links for keyset pagination.
     */
    private String firstKey    = null;
    private String lastKey     = null;
    
    /**
     * When non-null, these bytes are appended as given as the trailer's sqlStatement value, and
     * paging links get &sqlStatement=true.
     */
    protected byte[] internalSql = null;
    
    protected ResourceCloser closer = null;
    
    /**
     * Stores keys for cross-reference when constructing a cursor.
     * If this is non-null, key positions are reported in the trailer.
     */
    private ArrayList<String> crossReference = null;

    CursorInputStream(int rowLimit) {
        this.rowLimit = rowLimit;
    }
    
    void setCloser(ResourceCloser closer) {
        this.closer = closer;
    }

    void setBinaryMode(boolean isBinary) {
        this.isBinary = isBinary;
    }
    
    void enableIntegerVersion() {
        this.useIntegerVersion = true;
    }

    /**
     * Ignored in keys-only or data-only mode, and cleared by a later setDataOnly or setKeysOnly,
     * so it must follow them to take effect.
     */
    void enableCrossReference() {
        if (!keysOnly && !dataOnly) {
            crossReference = new ArrayList<String>();
        }
    }

    /**
     * Builds a lead of the form {"<cname>":[ in place of the default.
     */
    void setCollectionName(String cname) {
        // Use scratch space to set up initial collection.
        scratch.reset();
        scratch.appendOpenBrace();
        scratch.appendValue(cname);
        scratch.appendColon();
        scratch.appendOpenArray();
        responseLead = scratch.toArray();
    }

    void setStartOffset(long offset) {
        this.startOffset = offset;
    }

    void setPageSize(int size) {
        this.pageSize = size;
    }

    void setPageUri(String pageUri) {
        this.pageUri = pageUri;
    }

    void setServerLimit(int limit) {
        this.serverLimit = limit;
    }

    void setTotalResults(long total) {
        this.totalResults = total;
    }
    
    void setDescending() {
        this.descending = true;
    }
    
    /**
     * Data-only and keys-only exclude each other; each drops key positions.
     */
    void setDataOnly() {
        this.dataOnly = true;
        this.keysOnly = false;
        this.crossReference = null;
    }

    void setKeysOnly() {
        this.keysOnly = true;
        this.dataOnly = false;
        this.crossReference = null;
    }

    // Add a link (rel, href) to the response.
    private void writeLink(String rel, String href, boolean paging) {
        if (paging) {
            if (keysOnly) {
                href += "&fields=id";
            } else if (dataOnly) {
                href += "&fields=value";
            }
        }
        scratch.appendOpenBrace();
        scratch.appendValue("rel");
        scratch.appendColon();
        scratch.appendValue(rel);
        scratch.appendComma();
        scratch.appendValue("href");
        scratch.appendColon();
        scratch.appendValue(href);
        scratch.appendCloseBrace();
    }

    /**
     * Rebuilds scratch as the trailer. The closing brace of the last item is written here only if
     * an item was opened, so an empty cursor with no options gives ],"hasMore":false,"count":0}.
     */
    private void writeTrailer(boolean hasMore) {
        scratch.reset();
        if (rowCount > 0) {
            scratch.appendCloseBrace();
        }
        scratch.appendCloseArray();
        scratch.appendComma();
        scratch.appendValue("hasMore");
        scratch.appendColon();
        scratch.append(hasMore ?"true":"false");
        scratch.appendComma();
        scratch.appendValue("count");
        scratch.appendColon();
        scratch.append(Integer.toString(rowCount));

        if (descending) {
            scratch.appendComma();
            scratch.appendValue("descending");
            scratch.appendColon();
            scratch.append("true");
        }
        
        if (startOffset >= 0) {
            scratch.appendComma();
            scratch.appendValue("offset");
            scratch.appendColon();
            scratch.append(Long.toString(startOffset));
        }

        if (serverLimit >= 0) {
            scratch.appendComma();
            scratch.appendValue("limit");
            scratch.appendColon();
            scratch.append(Integer.toString(serverLimit));
        }

        if (totalResults >= 0) {
            scratch.appendComma();
            scratch.appendValue("totalResults");
            scratch.appendColon();
            scratch.append(Long.toString(totalResults));
        }

        // Links are written only when both a positive page size and a page URI are set.
        if (pageSize > 0 && pageUri != null) {
            String prms = "&limit=" + Integer.toString(pageSize);
            int haveLink = 0;

            if (crossReference != null) {
                prms += "&keyPositions=true";
            }
            if (internalSql != null) {
                prms += "&sqlStatement=true";
            }

            scratch.appendComma();
            scratch.appendValue("links");
            scratch.appendColon();
            scratch.appendOpenArray();
                        
            // Offset pagination past the first page gets first and prev links. prev is clamped at
            // 0: with startOffset 10 and pageSize 25 it is 0, and with startOffset 50 it is 25.
            if (startOffset > 0) {
                writeLink("first", pageUri + "?offset=0" + prms, true);
                scratch.appendComma();

                long poffset = startOffset - pageSize;
                if (poffset < 0) {
                    poffset = 0;
                }
                writeLink("prev", pageUri + "?offset=" + Long.toString(poffset) + prms, true);
                haveLink = 1;

            } else if ((startOffset < 0) && (!descending || hasMore)) {
                // We know this only in keyset pagination.
                
                // If descending, previous in the sequence is the lastKey
                // (since we are starting fetch from toId anyway).
                String tk = descending ? lastKey : firstKey;
                if (tk != null) {
                    String tkey = UriTools.encodeArg(tk);
                    writeLink("prev", pageUri + "?toID=" + tkey + prms, true);
                    haveLink = 1;
                }
            }

            // In offset mode next is startOffset + pageSize, so 50 + 25 gives 75. In descending
            // keyset mode a next link is attempted even when hasMore is false.
            if (hasMore || descending) {
                if (startOffset >= 0) {
                    // haveLink records whether a link is already in the array, so the comma goes
                    // only between links.
                    if (haveLink != 0) {
                        scratch.appendComma();
                    }
                    long poffset = startOffset + pageSize;
                    writeLink("next", pageUri + "?offset=" + Long.toString(poffset) + prms, true);

                } else {
                    // We know there are more. But only in keyset pagination.   
                    
                    // Next in sequence == lastKey (anyway), except when descending.
                    String fk = descending ? firstKey : lastKey;
                    if (fk != null) {
                        if (haveLink != 0) {
                            scratch.appendComma();
                        }
                        String fkey = UriTools.encodeArg(fk);
                        writeLink("next", pageUri + "?fromID=" + fkey + prms, true);
                    }
                }
            }

            scratch.appendCloseArray();
        }
        
        if (internalSql != null) {
            scratch.appendComma();
            scratch.appendValue("sqlStatement");
            scratch.appendColon();
            scratch.append(internalSql);
        }
        
        // Maps each emitted key to its 0-based index among the items, for example {"a":0,"b":1}.
        if ((crossReference != null) && crossReference.size() > 0) {
            int position = 0;
            scratch.appendComma();
            scratch.appendValue("keyPositions");
            scratch.appendColon();
            scratch.appendOpenBrace();

            for (String k: crossReference) {
                if (position > 0) {
                    scratch.appendComma();
                }   
                scratch.appendValue(k);
                scratch.appendColon();
                scratch.append(Integer.toString(position));            
                ++position;
            }   

            scratch.appendCloseBrace();
        }

        scratch.appendCloseBrace();

        buffer = scratch.toArray();
        bufpos = 0;
        bufend = buffer.length;
    }

    /**
     * Returns the next document, or null at the end of the cursor.
     */
    protected abstract DocumentWrapper nextDoc() throws IOException;

    /**
     * Fetches one document and writes its header into the buffer; comma says a previous item must
     * be closed first. It returns READ_STATE_KEY after a header. It returns READ_STATE_CLOSE at
     * the end of the cursor, when the limit is exceeded (both after writing the trailer), or when
     * already closed, which leaves the buffer null.
     */
    private int fetch(boolean comma) throws IOException {
        if (isClosed()) {
            return READ_STATE_CLOSE;
        }

        DocumentWrapper doc = nextDoc();
        if (doc == null) {
            // End of cursor
            if (startOffset >= 0) {
                // NOTE: Calculate total only for offset pagination.
                totalResults = rowCount + startOffset;
            }
            writeTrailer(false);
            return READ_STATE_CLOSE;
        }

        // One document beyond the limit is fetched only to learn that more exist. With rowLimit
        // 25, the 26th brings rowCount back to 25, is closed unused, and the trailer reports
        // hasMore true.
        ++rowCount;
        // If a limit has been specified, check that we have not exceeded it.
        if (rowLimit > 0 && rowCount > rowLimit) {
            --rowCount;
            doc.close();
            writeTrailer(true);
            return READ_STATE_CLOSE;
        }

        String key = doc.getKey();
        String ver = doc.getVersion();
        String lmd = doc.getLastModified();
        String crd = doc.getCreatedOn();

        if (crossReference != null) {
            crossReference.add(key);
        }
        
        // Remember the first and last keys for keyset pagination links.
        if (firstKey == null) {
            firstKey = key;
        }
        lastKey = key;

        // Use scratch space
        scratch.reset();

        // If this is not the first item, close the previous one first
        if (comma) {
            // The previous item's value was streamed raw, so its closing brace is emitted here
            // along with the opening of the next.
            scratch.append("},{");
        } else {
            scratch.append("{");
        }

        // Records whether any field has been written, so later fields get a leading comma.
        int item = 0;

        if (!dataOnly) {
            scratch.append("\"id\":");
            scratch.appendValue(key);
            if (ver != null) {
                scratch.append(",\"etag\":");
                // Integer versions are written as bare numbers rather than quoted strings.
                if (useIntegerVersion) {
                    scratch.append(ver);
                } else {
                    scratch.appendValue(ver);
                }
            }
            if (lmd != null) {
                scratch.append(",\"lastModified\":");
                scratch.appendValue(lmd);
            }
            if (crd != null) {
                scratch.append(",\"created\":");
                scratch.appendValue(crd);
            }
            item = 1;
        }

        if (pageUri != null) {
            String selfUri = pageUri + "/" + UriTools.encodePath(key);
            if (item != 0) {
                scratch.appendComma();
            }
            scratch.appendValue("links");
            scratch.appendColon();
            scratch.appendOpenArray();
            writeLink("self", selfUri, false);
            scratch.appendCloseArray();
            item = 1;
        }

        // Check content type to decide if value has to be returned.
        int haveJson = 1;
        String mcontent = doc.getContentType();       
        // A null content type counts as JSON.
        if ((mcontent != null) && !mcontent.equals("application/json")) {
            // Not JSON - report media type and size instead of the value.
            haveJson = 0;
        }
        
        payload = null;
        if (haveJson != 0) {
            if (!keysOnly) {
                payload = doc.getContentBytes();
                if (payload != null) {
                    // An empty payload is sent as null, so the value stays valid JSON.
                    if (payload.length == 0) {
                        payload = NULL_VALUE_BYTES;
                    } else if (isBinary) {
                        // Check content encoding and convert if necessary.
                        Charset cs = JsonByteArray.getJsonCharset(payload);
                        if (cs != null &&
                            !cs.equals(Configuration.DEFAULT_CHARSET)) {
                            payload = new String(payload, cs).
                                getBytes(Configuration.DEFAULT_CHARSET);
                        }
                    }
                }
            }

        } else {
            if (item != 0) {
                scratch.appendComma();
            }
            scratch.append("\"mediaType\":");
            scratch.appendValue(mcontent);
            // The bytes field is written only for a length of 0 or more.
            int csize = doc.getContentLength();
            if (csize >= 0) {
                scratch.append(",\"bytes\":");
                scratch.append(Integer.toString(csize));
            }
            item = 1;
        }

        // Release the document's resources.
        doc.close();

        // No value key is written when there is no payload, as in keys-only mode; otherwise the
        // payload is streamed right after this header.
        if (payload != null) {
            if (item != 0) {
                scratch.appendComma();
            }
            scratch.append("\"value\":");
        }

        // Copy scratch data to buffer.
        buffer = scratch.getArray();
        bufpos = 0;
        bufend = scratch.getLength();

        return READ_STATE_KEY;
    }

    /**
     * Moves to the next chunk. START loads the lead. KEY loads the payload and otherwise falls
     * through to fetch the next document. FETCH and NEXT fetch, adding a comma only in NEXT. CLOSE
     * closes the stream.
     */
    private void nextState() throws IOException {
        switch (readState) {
            case READ_STATE_START: {
                buffer = responseLead;
                bufpos = 0;
                bufend = buffer.length;
                readState = READ_STATE_FETCH;
                break;
            }
            case READ_STATE_KEY: {
                // Set readState to READ_STATE_NEXT, since we will be fetching
                // from the cursor pretty soon.
                readState = READ_STATE_NEXT;

                // Stream out the payload bytes.
                if (payload != null) {
                    buffer = payload;
                    bufpos = 0;
                    bufend = buffer.length;
                    break;
                }
            }
            // Intentional fallthrough...
            case READ_STATE_FETCH:
            case READ_STATE_NEXT: {
                readState = fetch(readState == READ_STATE_NEXT);
                break;
            }
            case READ_STATE_CLOSE: {
                close();
                break;
            }
        }
    }

    /**
     * Copies from at most one chunk. It returns 0 when nextState produced no buffer, which happens
     * after the trailer has been consumed or once the cursor is closed.
     */
    private int fill(byte[] b, int off, int len) throws IOException {
        if (buffer == null) {
            nextState();    // populate buffer
        }
        if (buffer == null) {
            return 0;
        }
        int cplen = bufend - bufpos;
        if (cplen > len) {
            cplen = len;
        }
        System.arraycopy(buffer, bufpos, b, off, cplen);
        bufpos += cplen;
        if (bufpos == bufend) {
            buffer = null;
        }
        return cplen;
    }
    
    protected abstract boolean isClosed();

    /**
     * Always reports one byte so that callers keep reading.
     */
    @Override
    public int available() {
        int cplen = 0;
        if (buffer != null) {
            cplen = bufend - bufpos;
        }
        if ((cplen == 0) && !isClosed()) {
        }
        return 1;   // just need one char to trigger more reads
    }

    @Override
    public int read() throws IOException {
        // The 0xFF mask maps the byte to 0..255; if nothing was read, -1 is passed through.
        int rcount = read(single, 0, single.length);
        if (rcount == 1) {
            return single[0] & 0xFF;
        }
        return rcount;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Keeps filling across chunks until len bytes are copied or fill yields nothing, so one
        // call can span the lead, headers and payloads. It returns -1 only when no byte was copied
        // for a positive len, and 0 for a len of 0.
        int read = 0;
        while (len > 0) {
            int cplen = fill(b, off, len);
            if (cplen <= 0) {
                break;
            }
            off  += cplen;
            len  -= cplen;
            read += cplen;
        }
        if (read == 0 && read < len) {
            return -1;
        }
        return read;
    }

    @Override
    public abstract void close() throws IOException;

}
