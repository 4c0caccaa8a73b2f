package oracle.dbtools.restsql.model;

import java.util.List;
import java.util.Map;

import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.restsql.SQLDependencies;
import oracle.dbtools.restsql.model.bind.SQLBind;

/**
 * immutable object representing the high level abstraction of a sql request
 *
 */
public interface SQLRequest {
  
  /**
   * Key names for the parts of a request; ASOF and SCN carry a leading dollar sign, the others do
   * not.
   */
  String STATEMENT_TEXT = "statementText";
  String OFFSET = "offset";
  String LIMIT = "limit";
  String BINDS = "binds";
  String ASOF = "$asof";
  String SCN = "$scn";
  String FORMAT_DETAILS = "formatDetails";
  String STATEMENT_NAME = "statementName";
  
  /**
   * Chosen emulation; SQLRequestImpl falls back to STANDARD when none is set.
   */
  public static enum EmulateType{
    JDBC, SQLPLUS, STANDARD;
  } 
  /**
   * SQLRequestImpl falls back to INDIVIDUAL when no request type is set.
   */
  public static enum RequestType{
    BATCH, INDIVIDUAL;
  }
  
  /**
   * Returns a builder seeded from this request, so a changed copy can be built while this one
   * stays unchanged.
   */
  Builder modify();
  
  /**
   * @return indicates how many records have to be selected
   */
  Number getLimit();

  /**
   * @return indicates from which record sql records have to be selected
   */
  Number getOffset();

  /**
   * @return returns a map with properties which might be of use for the resultset transformers
   */
  Map<String, Object> getProperties();


  /**
   * @return whether all conditions of this request hold
   */
  boolean isValid();


  
  /**
   * @return It is possible to provide an SCN for queries
   */
  String getSCN();
  
  /**
   * @return indicates what type of request this is
   */
  RequestType getRequestType();

  /**
   * Pagination metadata derived from this request's limit.
   */
  PaginationMetadata getPaginationMetadata();
  
  SQLDependencies getSQLDeps();
  
  /**
   * The SQL statements of this request, in the order they were added.
   */
  List<String> getSQLs();

  List<SQLBind> getBinds();
  
  /**
   * Only the binds whose definition type matches; an empty list when none match.
   */
  List<SQLBind> getBinds(SQLBind.BindDefinitionType bindDef);
  
  /**
   * Only the binds whose bind process matches; an empty list when none match.
   */
  List<SQLBind> getBinds(SQLBind.BindProcess bindProcess);

  EmulateType getEmulateType();
  
  ExportDetails getExportDetails();

  interface Builder {
    SQLRequest  build();

    Builder addSQL(String sql);

    Builder addCondition(Condition condition);
  
    Builder addBind(SQLBind bind);
    /**
     * @param scn - the SCN for queries
     * @return this, for chaining
     */
    Builder setSCN(String scn);
    /**
     * @param limit - max records
     * @return this, for chaining
     */
    Builder setLimit(Number limit);

    /**
     * @param offset - the offset
     * @return this, for chaining
     */
    Builder setOffset(Number offset);

    /**
     * @param requestType - the type of request
     * @return this, for chaining
     */
    Builder setRequestType(RequestType requestType);
 
    /**
     * @param sql of this request
     * @return this, for chaining
     */
    Builder setSQL(List<String> sql);

    /**
     * @param conditions the conditions of this request
     * @return this, for chaining
     */
    Builder setConditions(List<Condition> conditions);

    /**
     * @param properties that have to be added together with this request (format)
     * @return this, for chaining
     */
    Builder setProperty(Map<String, Object> properties);

    /**
     * @param binds that can be supplied by the user
     * @return this, for chaining
     */
    Builder setBinds(List<SQLBind> binds);
    
    /**
     * @param emulateType the type of emulation
     * @return this, for chaining
     */
    Builder setEmulateType(EmulateType emulateType);

    /**
     * May be left unset, in which case getExportDetails returns null.
     */
    Builder setExportDetails(ExportDetails exportDetails);

  }

}
