/* Stand-in for outside code that can't be had here: the script engine's parsed command. */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.List;

public class SQLCommand implements ISQLCommand {
  public SQLCommand(StmtType type, StmtSubType subType, StmtResultType resultType, boolean flag) {
    throw new UnsupportedOperationException("issue #3");
  }

  public enum StmtType {
    G_C_SQL, G_C_SQLPLUS, G_C_JDBC
  }

  public enum StmtSubType {
    G_S_INSERT
  }

  public enum StmtResultType {
    G_R_DML, G_R_QUERY
  }

  @Override
  public String getModifiedSQL() {
    throw new UnsupportedOperationException("issue #3");
  }

  @Override
  public void setModifiedSQL(String sql) {
    throw new UnsupportedOperationException("issue #3");
  }

  @Override
  public String getSQLOrig() {
    throw new UnsupportedOperationException("issue #3");
  }

  @Override
  public void setSQLOrig(String sql) {
    throw new UnsupportedOperationException("issue #3");
  }

  @Override
  public List<String> getBatchStatements() {
    throw new UnsupportedOperationException("issue #3");
  }

  @Override
  public void setBatchStatements(List<String> statements) {
    throw new UnsupportedOperationException("issue #3");
  }

  @Override
  public StmtType getStmtType() {
    throw new UnsupportedOperationException("issue #3");
  }

  @Override
  public StmtResultType getResultsType() {
    throw new UnsupportedOperationException("issue #3");
  }

  @Override
  public int getStartLine() {
    throw new UnsupportedOperationException("issue #3");
  }

  @Override
  public int getEndLine() {
    throw new UnsupportedOperationException("issue #3");
  }

  @Override
  public String getReadableType() {
    throw new UnsupportedOperationException("issue #3");
  }
}
