/* Stand-in for outside code that can't be had here: the script engine's parsed command: its kind, its text and where it stands in the script. */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.List;

public class SQLCommand implements ISQLCommand {
  private final StmtType type;
  private final StmtResultType resultType;
  private String sqlOrig;
  private String modifiedSQL;
  private List<String> batchStatements;
  int startLine;
  int endLine;

  /** The last argument tells whether the command is complete; a command made here always is. */
  public SQLCommand(StmtType type, StmtSubType subType, StmtResultType resultType, boolean complete) {
    this.type = type;
    this.resultType = resultType;
  }

  public enum StmtType {
    /** SQL, procedural block, client command of the script language, JDBC escape call. */
    G_C_SQL, G_C_PLSQL, G_C_SQLPLUS, G_C_JDBC
  }

  public enum StmtSubType {
    G_S_INSERT, G_S_UNKNOWN
  }

  public enum StmtResultType {
    /** DML gives row counts, a query rows, DDL and the rest nothing. */
    G_R_DML, G_R_QUERY, G_R_DDL, G_R_NONE
  }

  @Override
  public String getModifiedSQL() {
    return modifiedSQL;
  }

  @Override
  public void setModifiedSQL(String sql) {
    modifiedSQL = sql;
  }

  @Override
  public String getSQLOrig() {
    return sqlOrig;
  }

  @Override
  public void setSQLOrig(String sql) {
    sqlOrig = sql;
  }

  @Override
  public List<String> getBatchStatements() {
    return batchStatements;
  }

  @Override
  public void setBatchStatements(List<String> statements) {
    batchStatements = statements;
  }

  @Override
  public StmtType getStmtType() {
    return type;
  }

  @Override
  public StmtResultType getResultsType() {
    return resultType;
  }

  @Override
  public int getStartLine() {
    return startLine;
  }

  @Override
  public int getEndLine() {
    return endLine;
  }

  /** query, dml, ddl, plsql, sqlplus, jdbc or other. */
  @Override
  public String getReadableType() {
    switch (type) {
      case G_C_PLSQL:
        return "plsql";
      case G_C_SQLPLUS:
        return "sqlplus";
      case G_C_JDBC:
        return "jdbc";
      default:
        return resultType == StmtResultType.G_R_NONE ? "other" : resultType.name().substring(4).toLowerCase();
    }
  }
}
