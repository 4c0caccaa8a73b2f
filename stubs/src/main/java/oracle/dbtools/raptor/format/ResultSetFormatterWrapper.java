/* Stand-in for outside code that can't be had here: the export library's row source over a result set. */
package oracle.dbtools.raptor.format;

import java.sql.ResultSet;

public class ResultSetFormatterWrapper {
  public ResultSetFormatterWrapper(ResultSet rs, int maxRows) {
    throw new UnsupportedOperationException("issue #5");
  }
}
