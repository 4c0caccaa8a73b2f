/* Stand-in for outside code that can't be had here: the database library's text formatting limits of result sets. */
package oracle.dbtools.db;

public class ResultSetFormatter {
  public static void setMaxLines(int maxLines) {
    throw new UnsupportedOperationException("issue #5");
  }

  public static void setMaxRows(int maxRows) {
    throw new UnsupportedOperationException("issue #5");
  }
}
