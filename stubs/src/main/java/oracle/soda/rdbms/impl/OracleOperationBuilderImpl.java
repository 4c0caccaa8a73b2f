/* Stand-in for outside code that can't be had here: the document store's operation builder over an in-memory collection. */
package oracle.soda.rdbms.impl;

import java.util.Set;

import oracle.soda.OracleCursor;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.OracleOperationBuilder;

public class OracleOperationBuilderImpl implements OracleOperationBuilder {

    @Override
    public OracleOperationBuilder key(String key) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleOperationBuilder keys(Set<String> keys) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleOperationBuilder version(String version) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleOperationBuilder filter(OracleDocument filterSpec) throws OracleException {
        throw new UnsupportedOperationException("issue #7");
    }

    @Override
    public OracleOperationBuilder skip(long count) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleOperationBuilder limit(int count) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleOperationBuilder headerOnly() throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleCursor getCursor() throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleDocument getOne() throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public int remove() throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public OracleDocument replaceOneAndGet(OracleDocument doc) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    @Override
    public long count() throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    /** Later cursors and errors carry the text of the query. */
    public void returnQuery(boolean show) {
        throw new UnsupportedOperationException("issue #6");
    }

    /** Documents from key on (or after it when exactStart is false), in key order. */
    public OracleOperationBuilder startKey(String key, Boolean ascending, Boolean exactStart)
        throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    public OracleOperationBuilder firstRowsHint(int rows) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    /** Documents last modified from since up to until (either may be null). */
    public OracleOperationBuilder timeRange(String since, String until, Boolean ascending)
        throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    /** Documents last modified at the given time. */
    public OracleOperationBuilder lastModified(String lastModified) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }
}
