/* Stand-in for outside code that can't be had here: the document store's operation builder over an in-memory collection. */
package oracle.soda.rdbms.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.json.common.OracleListCursor;
import oracle.json.util.ComponentTime;
import oracle.soda.OracleCursor;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.OracleOperationBuilder;

/**
 * Keeps the conditions it is given; find (getCursor, getOne), count, remove and replace then go
 * over the collection's documents in key order (descending for a descending start key or a time
 * range) and take those that meet every condition (matches). skip and limit apply to finds only.
 */
public class OracleOperationBuilderImpl implements OracleOperationBuilder {

    private final OracleCollectionImpl coll;

    private String key = null;
    private Set<String> keys = null;
    private String version = null;
    private Long modifiedAt = null;
    private String startKey = null;
    private boolean exactStart = false;
    private boolean ascending = true;
    private long since = Long.MIN_VALUE;
    private long until = Long.MAX_VALUE;
    private long skip = 0;
    private int limit = 0;
    private boolean headerOnly = false;
    private DocumentMatcher filter = null;

    OracleOperationBuilderImpl(OracleCollectionImpl coll) {
        this.coll = coll;
    }

    @Override
    public OracleOperationBuilder key(String key) throws OracleException {
        this.key = key;
        return this;
    }

    @Override
    public OracleOperationBuilder keys(Set<String> keys) throws OracleException {
        this.keys = keys;
        return this;
    }

    @Override
    public OracleOperationBuilder version(String version) throws OracleException {
        this.version = version;
        return this;
    }

    @Override
    public OracleOperationBuilder filter(OracleDocument filterSpec) throws OracleException {
        filter = new DocumentMatcher(filterSpec);
        return this;
    }

    @Override
    public OracleOperationBuilder skip(long count) throws OracleException {
        skip = count;
        return this;
    }

    /** Zero or less: no limit. */
    @Override
    public OracleOperationBuilder limit(int count) throws OracleException {
        limit = count;
        return this;
    }

    /** Found documents come without their content. */
    @Override
    public OracleOperationBuilder headerOnly() throws OracleException {
        headerOnly = true;
        return this;
    }

    /** A cursor over a snapshot of the documents found. */
    @Override
    public OracleCursor getCursor() throws OracleException {
        return new OracleListCursor(find());
    }

    @Override
    public OracleDocument getOne() throws OracleException {
        List<OracleDocument> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public int remove() throws OracleException {
        synchronized (coll) {
            List<OracleDocumentImpl> found = matching();
            for (OracleDocumentImpl doc : found)
                coll.docs.remove(doc.getKey());
            return found.size();
        }
    }

    /** Replaces the first document that matches, keeping its key and creation time. */
    @Override
    public OracleDocument replaceOneAndGet(OracleDocument doc) throws OracleException {
        synchronized (coll) {
            List<OracleDocumentImpl> found = matching();
            if (found.isEmpty())
                return null;
            OracleDocumentImpl old = found.get(0);
            return coll.store(old.getKey(), doc, old.getCreatedOn());
        }
    }

    @Override
    public long count() throws OracleException {
        synchronized (coll) {
            return matching().size();
        }
    }

    /** There is no SQL behind an in-memory collection, so there is no query text to return. */
    public void returnQuery(boolean show) {
    }

    /**
     * Documents after key in the given direction (from key on when exactStart), in that key
     * order; an empty key sets no bound.
     */
    public OracleOperationBuilder startKey(String key, Boolean ascending, Boolean exactStart)
        throws OracleException {
        this.startKey = key.isEmpty() ? null : key;
        this.ascending = ascending;
        this.exactStart = exactStart;
        return this;
    }

    /** A hint for a database's optimizer; in memory there is nothing to tune. */
    public OracleOperationBuilder firstRowsHint(int rows) throws OracleException {
        return this;
    }

    /** Documents last modified from since up to until, both included (either may be null), in the given key order. */
    public OracleOperationBuilder timeRange(String since, String until, Boolean ascending)
        throws OracleException {
        if (since != null)
            this.since = ComponentTime.stringToStamp(since);
        if (until != null)
            this.until = ComponentTime.stringToStamp(until);
        this.ascending = ascending;
        return this;
    }

    /** Documents last modified at the given time. */
    public OracleOperationBuilder lastModified(String lastModified) throws OracleException {
        modifiedAt = ComponentTime.stringToStamp(lastModified);
        return this;
    }

    /** The documents that match, after skip and up to limit, with or without content. */
    private List<OracleDocument> find() {
        ArrayList<OracleDocument> list = new ArrayList<>();
        synchronized (coll) {
            long toSkip = skip;
            for (OracleDocumentImpl doc : matching()) {
                if ((limit > 0) && (list.size() >= limit))
                    break;
                if (toSkip > 0)
                    --toSkip;
                else
                    list.add(headerOnly ? new OracleDocumentImpl(doc.getKey(), doc.getVersion(),
                        doc.getLastModified(), doc.getCreatedOn(), doc.getMediaType(), null) : doc);
            }
        }
        return list;
    }

    /** Every document that meets the conditions, in order. The caller holds the collection's lock. */
    private List<OracleDocumentImpl> matching() {
        ArrayList<OracleDocumentImpl> list = new ArrayList<>();
        for (OracleDocumentImpl doc : (ascending ? coll.docs : coll.docs.descendingMap()).values())
            if (matches(doc))
                list.add(doc);
        return list;
    }

    private boolean matches(OracleDocumentImpl doc) {
        String k = doc.getKey();
        if (((key != null) && !key.equals(k)) || ((keys != null) && !keys.contains(k)))
            return false;
        if ((version != null) && !version.equals(doc.getVersion()))
            return false;
        if (startKey != null) {
            int c = k.compareTo(startKey);
            if (ascending ? (c < 0 || (c == 0 && !exactStart)) : (c > 0 || (c == 0 && !exactStart)))
                return false;
        }
        long modified = ComponentTime.stringToStamp(doc.getLastModified());
        return ((modifiedAt == null) || (modified == modifiedAt)) && (modified >= since) && (modified <= until)
            && ((filter == null) || filter.matches(doc.getContentAsByteArray()));
    }
}
