/*
 * Holds one SQL request as a fixed set of values that is put together through the nested Builder.
 * Callers create a Builder with the dependencies and statements, chain its set and add methods,
 * then call build, whose private constructor copies each field, wraps the lists and the map, and
 * fills in defaults for request type, offset, limit and emulation type. modify goes the other way
 * and seeds a fresh Builder from an existing request, so that a changed copy can be built while
 * the original stays as it is. The bind lookups filter the stored binds, and isValid checks each
 * condition against the connection held by the dependencies.
 */
package oracle.dbtools.restsql.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.util.Collections;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.restsql.SQLDependencies;
import oracle.dbtools.restsql.model.bind.SQLBind;
import oracle.dbtools.restsql.runner.SQLPaginationMetadata;

/**
 * Immutable implementation of a SQLRequest
 *
 */

public class SQLRequestImpl implements SQLRequest  {
	private final List<String> sqls;
	private final boolean valid;
	private final Map<String, Object> properties;
	private final List<Condition> conditions;
	private final RequestType requestType;
	private final Number offset;
	private final Number limit;
	private final List<SQLBind> binds;

	private final SQLDependencies sqlDeps;
	private final EmulateType emulateType;
	private final ExportDetails exportDetails;
	private final String scn;
		
    /**
     * Reached only through Builder.build. Scalar fields are read once here, so setter calls made
     * on the builder afterwards do not change this request.
     */
    private SQLRequestImpl(Builder builder) {
		  this.sqlDeps = builder.sqlDeps; 
		  this.sqls = Collections.unmodifiableList(builder.sqls);
      this.properties = Collections.unmodifiableMap(builder.properties);
	    this.conditions = Collections.unmodifiableList(builder.conditions);
      // Unset values fall back to defaults: INDIVIDUAL for the request type,
      // SQLConstants.DEFAULT_OFFSET for the offset and STANDARD for emulation (below). As a
      // result, getRequestType, getOffset and getEmulateType never return null.
      this.requestType = builder.requestType!=null?builder.requestType:RequestType.INDIVIDUAL;
      this.offset = builder.offset!=null?builder.offset:Long.valueOf(SQLConstants.DEFAULT_OFFSET);
      // When no limit was set, the default comes from the max rows in sqlDeps.conf. In that case
      // sqlDeps must not be null, or this line throws NullPointerException.
      this.limit = builder.limit!=null?builder.limit:Long.valueOf(SQLConstants.getMaxRows(sqlDeps.conf));
      this.scn = builder.scn;
      this.binds = Collections.unmodifiableList(builder.binds);
      this.valid = builder.valid;
	    this.emulateType = builder.emulateType!=null?builder.emulateType:EmulateType.STANDARD;
      this.exportDetails = builder.exportDetails;
    }
    
    /**
     * Returns a builder seeded with every setting of this request.
     */
    public Builder modify() {
        // The stored limit, offset, request type and emulation type already hold their resolved
        // defaults. The new builder therefore carries explicit values, and a rebuilt request keeps
        // them instead of working them out again from the configuration.
        return new Builder(this.sqlDeps, this.sqls)
                .setBinds(this.binds)
                .setConditions(this.conditions)
                .setLimit(this.limit)
                .setOffset(this.offset)
                .setRequestType(this.requestType)
                .setProperty(this.properties)
                .setSCN(this.scn)
                .setEmulateType(this.emulateType)
                .setExportDetails(this.exportDetails);
    }

    /**
     * {@inheritDoc}
     */
  @Override
  public Number getLimit() {
    return this.limit;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Number getOffset() {
    return this.offset;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getSCN() {
    return this.scn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RequestType getRequestType() {
    return this.requestType;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public PaginationMetadata getPaginationMetadata() {
    // The limit is never null after construction, so unboxing here cannot fail. A fractional
    // Number is truncated by longValue, for example 2.7 becomes 2.
    return new SQLPaginationMetadata(getLimit().longValue());
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Map getProperties() {
    return this.properties;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> getSQLs() {
    return this.sqls;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid() {
    try {
      // Conditions are checked in list order against sqlDeps.conn. The first one that reports
      // false ends the loop and makes the request invalid without checking the rest.
      for (Condition condition : this.conditions) {
        if (condition.isValid(sqlDeps.conn) == false) {
          return false;
        }
      }
    } catch (SQLException e) {
      this.sqlDeps.log.warning("problem validating conditions");
      this.sqlDeps.log.warning(e);
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SQLDependencies getSQLDeps() {
    return this.sqlDeps;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<SQLBind> getBinds() {
    return this.binds;
  }

  /**
   * @return the binds of the given BindDefinitionType
   */
  @Override
  public List<SQLBind> getBinds(SQLBind.BindDefinitionType bindDef) {
    // A new list is built on each call, keeping the stored order. Binds are matched by == on their
    // definition type, and when nothing matches the result is an empty list, not null.
    List<SQLBind> specificSQLBinds = new ArrayList<SQLBind>();
    for (SQLBind sqlBind : this.binds) {
      if (sqlBind.getBindDefinitionType() == bindDef) {
          specificSQLBinds.add(sqlBind);
      }
    }
    return specificSQLBinds;    
  }
  
  /**
   * @return the binds of the given BindProcess
   */
  @Override
  public List<SQLBind> getBinds(SQLBind.BindProcess bindProcess) {
    // Filters the same way as the definition-type overload, but matches on getBindProcess instead.
    List<SQLBind> specificSQLBinds = new ArrayList<SQLBind>();
    for (SQLBind sqlBind : this.binds) {
      if(sqlBind.getBindProcess() == bindProcess){
        specificSQLBinds.add(sqlBind);
      }
    }
    return specificSQLBinds;    
  }
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public EmulateType getEmulateType() {
    return this.emulateType;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ExportDetails getExportDetails() {
    return this.exportDetails;
  }

  
  /**
   * builder for SQLRequest
   *
   */
  public static class Builder implements SQLRequest.Builder {
    private List<String> sqls;
    private Map<String, Object> properties;
    private List<Condition> conditions;
    private RequestType requestType;
    /**
     * Set only through setConditions, so a builder that never receives conditions passes false to
     * the request.
     */
    private boolean valid;
    private Number offset;
    private Number limit;
    private String scn;
    private SQLDependencies sqlDeps;
    private List<SQLBind> binds;
    private EmulateType emulateType;
    private ExportDetails exportDetails;
    
    /**
     * Constructor of the Builder
     * @param sqlDeps - the SQL dependencies
     * @param sqls - The sql statements
     */
    public Builder(SQLDependencies sqlDeps, List<String> sqls) {
      // sqls may be null, in which case addSQL creates the list on first use. sqlDeps must be
      // supplied whenever no limit will be set, because build reads its conf to get the default.
      this.sqlDeps = sqlDeps;
      this.sqls = sqls;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SQLRequest  build() {
      return new SQLRequestImpl(this);
    }  
    
    @Override
    public Builder addSQL(String sql) {
      // The list is created before the argument is checked, so a rejected call still leaves an
      // empty list behind. Null or "" throws IllegalArgumentException, while a blank string such
      // as " " is accepted.
      if(this.sqls==null){
        this.sqls = new ArrayList<String>();
      }
      if (sql == null || sql.length() == 0) {
        throw new IllegalArgumentException("sql statement cannot be null or empty");      
      }
      this.sqls.add(sql);
      return this;
    }
  
    /**
     * {@inheritDoc}
     */
    @Override
    public Builder addCondition(Condition condition) {
      if(this.conditions==null){
        this.conditions = new ArrayList<Condition>();
      }
      // A null condition is added like any other and is only used when isValid iterates over the
      // list.
      this.conditions.add(condition);
      return this;
    }  
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Builder addBind(SQLBind bind) {
      if(this.binds==null){
        this.binds = new ArrayList<SQLBind>();
      }
      this.binds.add(bind);
      return this;
    }  
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Builder setSCN(String scn) {
      this.scn = scn;
      return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Builder setLimit(Number limit) {
        this.limit = limit;
      return this;
    }
  
    /**
     * {@inheritDoc}
     */
    @Override
    public Builder setOffset(Number offset) {
        this.offset = offset;
      return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Builder setRequestType(RequestType requestType) {
      this.requestType = requestType;
      return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Builder setSQL(List<String> sqls) {
      // Replaces the whole list, unlike addSQL. The caller's list is kept by reference, so a later
      // addSQL call appends to that same list.
      if (sqls == null || sqls.size() == 0) {
        throw new IllegalArgumentException("at least one sql statement must be provided");
      }
      this.sqls = sqls;
      return this;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Builder setConditions(List<Condition> conditions) {
      this.conditions = conditions;
      this.valid = evaluateConditions(conditions);
      return this;
    }
    
    private boolean evaluateConditions(List<Condition> conditions) {
      // conditions are not evaluated here, always valid
      return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Builder setProperty(Map<String, Object> properties) {
      this.properties = properties;
      return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Builder setBinds(List<SQLBind> binds) {
      this.binds = binds;
      return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Builder setEmulateType( EmulateType emulateType) {
      this.emulateType = emulateType;
      return this;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Builder setExportDetails(ExportDetails exportDetails){
      this.exportDetails = exportDetails;
      return this;
    }
  }  
}
