package oracle.dbtools.restsql.model;

import java.io.Closeable;
import java.sql.ResultSet;

import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationState;

/**
 * Result of executing a SQLRequest<br/>
 * Contains resultSet + and/or throwable 
 * if things went wrong
 *
 */
public class SQLResultImpl implements SQLResult, Closeable  {
  /**
   * Outcome of executing the request
   *
   */
  public static enum ResultState { SUCCESSFUL, FAILED };
  
  private final ResultState resultState;
  private final ResultSet rs;
  private final Closeable resultOwner;
  private final BindableCallResults callResults;
  private final Throwable throwable;
  private final PaginationContext pc;
  private final PaginationState paginationState;
  private final int[] dmlResults;

  /**
   * No field is required, so a result built with no state counts as not successful.
   */
  private SQLResultImpl(Builder builder) {
	  this.resultState = builder.resultState;
	  this.resultOwner = builder.resultOwner;
	  this.callResults = builder.callResults;
    this.rs = builder.rs;
    this.throwable = builder.throwable;
    this.pc = builder.pc;
    this.paginationState = builder.paginationState;
    this.dmlResults = builder.dmlResults;
  }

  /**
   * Closes the owner and the result set through Closeables; the call results and throwable are
   * left alone.
   */
  @Override
  public void close() {
    Closeables.close(this.resultOwner, this.rs);
  } 
  
  @Override
  /**
   * @return if success, this contains the result of legacy bean based SQL
   */
	public ResultSet getResultSet() {
		return this.rs;
	};
	
	@Override
  /**
   * @return if success, this contains the call results
   */
  public BindableCallResults getCallResult() {
	    return this.callResults;
   }
	
  @Override
  public Throwable getThrowable() {
    return this.throwable;
	};

	@Override
	public boolean isSuccesful() {
		// A null result state, when none was set, counts as failure, the same as FAILED.
		if(this.resultState == ResultState.SUCCESSFUL){
			return true;
		}
		else{
			return false;
		}
	}

    @Override
    public PaginationState getPaginationState()
    {
      return paginationState;
    }

	@Override
  public int[] getDMLResults()
  {
    // Returns the array itself, so callers share its contents with this result.
    return dmlResults;
  }

  /**
   * builder for SQLResult
   *
   */
  public static class Builder implements SQLResult.Builder {
    private ResultState resultState;

    private ResultSet rs;

    /**
     * The closeable that owns rs; close() releases it together with the result set.
     */
    private Closeable resultOwner;

    private BindableCallResults callResults;

    private Throwable throwable;

    /**
     * Stored on the result, but no getter exposes it.
     */
    private PaginationContext pc;

    private PaginationState paginationState;

    private int[] dmlResults;

    /**
     * {@inheritDoc}
     */
    @Override
    public SQLResult build() {
      return new SQLResultImpl(this);
    }
    
    /**
     * @param ResultState - SUCCESSFUL or FAILED
     * @return this, for chaining
     */
    public Builder resultState(ResultState resultState) {
      this.resultState = resultState;
      return this;
    }    
  
    /**
     * @param resultSet - if success, this contains the result for bean like SQL
     * @return this, for chaining
     */
    public Builder resultSet(ResultSet rs) {
      this.rs = rs;
      return this;
    }  
  
    /**
     * @param resultOwner - the closeable that currently owns the result
     * @return this, for chaining
     */
    public Builder resultOwner(Closeable resultOwner) {
      this.resultOwner = resultOwner;
      return this;
    }

    /**
     * @param callResults - if success, this contains the result 
     * @return this, for chaining
     */
    public Builder callResults(BindableCallResults callResults) {
      this.callResults = callResults;
      return this;
    }
  
   /**
     * @param throwable - if problems, this contains the cause
     * @return this, for chaining
     */
    public Builder throwable(Throwable throwable) {
      this.throwable = throwable;
      return this;
    }
    
    /**
     * @param pc - the pagination context under which this result is assembled
     * @return this, for chaining
     */
    public Builder paginationContext(final PaginationContext pc) {
      this.pc = pc;
      return this;
    }
    
    /**
     * @param paginationState - the pagination state under which this result is assembled
     * @return this, for chaining
     */
    public Builder paginationState(final PaginationState paginationState) {
      this.paginationState = paginationState;
      return this;
    }

    /**
     * @param dmlResults - if DML statement was executed and bindCounts are inserted then this contains the bindCounts
     * @return this, for chaining
     */
    public Builder dmlResults(int[] dmlResults) {
      // The array is kept by reference, not copied.
      this.dmlResults = dmlResults;
      return this;
    }
  }

}
