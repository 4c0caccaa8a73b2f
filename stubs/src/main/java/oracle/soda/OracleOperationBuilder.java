/* Stand-in for outside code that can't be had here: the document store's builder of a read, count, replace or remove. */
package oracle.soda;

import java.util.Set;

public interface OracleOperationBuilder {

    OracleOperationBuilder key(String key) throws OracleException;

    OracleOperationBuilder keys(Set<String> keys) throws OracleException;

    OracleOperationBuilder version(String version) throws OracleException;

    OracleOperationBuilder filter(OracleDocument filterSpec) throws OracleException;

    OracleOperationBuilder skip(long count) throws OracleException;

    /** Zero or less: no limit. */
    OracleOperationBuilder limit(int count) throws OracleException;

    OracleOperationBuilder headerOnly() throws OracleException;

    OracleCursor getCursor() throws OracleException;

    /** Null when nothing matches. */
    OracleDocument getOne() throws OracleException;

    int remove() throws OracleException;

    /** Null when nothing was replaced. */
    OracleDocument replaceOneAndGet(OracleDocument doc) throws OracleException;

    long count() throws OracleException;
}
