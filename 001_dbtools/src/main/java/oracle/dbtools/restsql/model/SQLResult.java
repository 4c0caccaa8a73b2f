package oracle.dbtools.restsql.model;

import java.sql.ResultSet;

import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.plugin.api.pagination.PaginationState;

/**
 * Result of executing a SQLRequest<br/>
 * Contains resultSet + and/or throwable 
 * if things went wrong
 *
 */
public interface SQLResult {
      
  /**
   * Access to the resultset if the result is legacy bean based
   */
  	ResultSet getResultSet();
  	
  	/**
     * Access to the cause if things went wrong.
     */
    Throwable getThrowable();

	  /**
	   * Results of a call statement, if one was run.
	   */
	  BindableCallResults getCallResult();
	  
	  PaginationState getPaginationState();

	  /**
	   * Counts from DML execution; may be null.
	   */
	  int[] getDMLResults();
	  
	  /**
	   * True only when the result state is SUCCESSFUL.
	   */
	  boolean isSuccesful();
    
    interface Builder {
      SQLResult build();
  }
}
