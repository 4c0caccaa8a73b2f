/* Stand-in for outside code that can't be had here: the script engine's parsed command. */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.List;

public interface ISQLCommand {
  String getModifiedSQL();

  void setModifiedSQL(String sql);

  String getSQLOrig();

  void setSQLOrig(String sql);

  /** The statements of a batch command; null for any other command. */
  List<String> getBatchStatements();

  void setBatchStatements(List<String> statements);

  SQLCommand.StmtType getStmtType();

  SQLCommand.StmtResultType getResultsType();

  /** Zero-based. */
  int getStartLine();

  /** Zero-based. */
  int getEndLine();

  String getReadableType();
}
