/* Stand-in for outside code that can't be had here: the database library's text formatting limits of result sets. */
package oracle.dbtools.db;

public class ResultSetFormatter {
  private static int maxLines;
  private static int maxRows;

  public static void setMaxLines(int maxLines) {
    ResultSetFormatter.maxLines = maxLines;
  }

  public static void setMaxRows(int maxRows) {
    ResultSetFormatter.maxRows = maxRows;
  }
}
