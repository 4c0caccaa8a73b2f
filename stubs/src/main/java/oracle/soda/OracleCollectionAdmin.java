/* Stand-in for outside code that can't be had here: the administration of one document store collection. */
package oracle.soda;

public interface OracleCollectionAdmin {

    String getName();

    void drop() throws OracleException;

    /** The collection's metadata as a JSON document. */
    OracleDocument getMetadata() throws OracleException;

    boolean isReadOnly() throws OracleException;

    boolean isHeterogeneous() throws OracleException;

    void createIndex(OracleDocument indexSpec) throws OracleException;

    void truncate() throws OracleException;
}
