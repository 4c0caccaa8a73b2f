/* Stand-in for outside code that can't be had here: the administration of a document store database. */
package oracle.soda;

import java.util.List;

public interface OracleDatabaseAdmin {

    /** Collection names in order. */
    List<String> getCollectionNames() throws OracleException;

    List<String> getCollectionNames(int limit) throws OracleException;

    /** Names from startName on. */
    List<String> getCollectionNames(int limit, String startName) throws OracleException;

    List<String> getCollectionNames(int limit, int skip) throws OracleException;
}
