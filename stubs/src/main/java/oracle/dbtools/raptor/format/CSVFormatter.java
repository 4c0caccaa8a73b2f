/* Stand-in for outside code that can't be had here: the export library's delimited-text (CSV) formatter. */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class CSVFormatter extends ResultsFormatter {
  private ResultSetFormatterWrapper data;

  @Override
  public String getExt() {
    return "csv";
  }

  @Override
  public void setDataProvider(ResultSetFormatterWrapper data) {
    this.data = data;
  }

  /** The delimited format takes nothing from the script context. */
  @Override
  public void setScriptContext(ScriptRunnerContext ctx) {
  }

  /** Writes the header line when asked, then each row, in the export's encoding; an empty line terminator means the platform's. */
  @Override
  public int print() throws IOException {
    Writer w = new OutputStreamWriter(out, encode);
    String eol = lineTerminator.isEmpty() ? System.lineSeparator() : lineTerminator;
    if (header) {
      line(w, data.getColumnNames(), eol);
    }
    int rows = 0;
    for (String[] row; (row = data.nextRow()) != null; rows++) {
      line(w, row, eol);
    }
    w.flush();
    return rows;
  }

  private void line(Writer w, String[] values, String eol) throws IOException {
    for (int i = 0; i < values.length; i++) {
      w.write((i == 0 ? "" : delimiter) + field(values[i]));
    }
    w.write(eol);
  }

  /**
   * With enclosures set, every value is enclosed and a right enclosure inside it is doubled. Without,
   * a value holding the delimiter, a double quote or a line break is enclosed in double quotes.
   */
  String field(String value) {
    if (value == null) {
      return "";
    }
    String left = enclosureLeft;
    String right = enclosureRight;
    if (left.isEmpty() && right.isEmpty()) {
      if (!value.contains(delimiter) && !value.contains("\"") && value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
        return value;
      }
      left = right = "\"";
    }
    return left + (right.isEmpty() ? value : value.replace(right, right + right)) + right;
  }
}
