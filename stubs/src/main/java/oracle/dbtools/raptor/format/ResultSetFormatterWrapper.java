/* Stand-in for outside code that can't be had here: the export library's row source over a result set. */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** The rows of a result set as text, without the paging column RN___ that the query path adds. */
public class ResultSetFormatterWrapper {
  private final ResultSet rs;
  private final int maxRows;
  private final List<Integer> columns = new ArrayList<>();
  private final String[] names;
  private int rows;

  public ResultSetFormatterWrapper(ResultSet rs, int maxRows) throws IOException {
    this.rs = rs;
    this.maxRows = maxRows;
    try {
      ResultSetMetaData md = rs.getMetaData();
      List<String> shown = new ArrayList<>();
      for (int i = 1; i <= md.getColumnCount(); i++) {
        if (!md.getColumnLabel(i).equals("RN___")) {
          columns.add(i);
          shown.add(md.getColumnLabel(i));
        }
      }
      names = shown.toArray(new String[0]);
    } catch (SQLException e) {
      throw new IOException(e);
    }
  }

  public String[] getColumnNames() {
    return names.clone();
  }

  /** The next row's values as text (numbers without exponent), or null after the last row or maxRows rows. */
  public String[] nextRow() throws IOException {
    try {
      if (rows >= maxRows || !rs.next()) {
        return null;
      }
      rows++;
      String[] values = new String[names.length];
      for (int i = 0; i < values.length; i++) {
        Object value = rs.getObject(columns.get(i));
        values[i] = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : rs.getString(columns.get(i));
      }
      return values;
    } catch (SQLException e) {
      throw new IOException(e);
    }
  }
}
