package oracle.dbtools.restsql.model;

import oracle.dbtools.common.utils.Version;

/**
 * Immutable object representing the high level abstraction of a script of 
 * SQL requests
 *
 */
public interface Script extends Iterable<SQLProcess> {

  /**
   * @return The SQL Version for this SQL Script
   */
  Version getVersion();

  /**
   * builder for a script
   *
   */
  public interface Builder {
    /**
     * @return the immutable Script object
     */
    Script build();
    
    /**
     * @param sqlProcess the process to add
     * @return this, for chaining
     */
    Builder addSQLProcess(SQLProcess sqlProcess);
    /**
     * Sepcifies the API version that was used to create this request
     * @param API version for the request
     * @return this, for chaining
     */
    Builder version(Version version);
    
  }

}
