/* Stand-in for outside code that can't be had here: the export library's result-set formatter. */
package oracle.dbtools.raptor.format;

import java.io.IOException;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public interface IResultFormatter {
  /** The file extension of the format. */
  String getExt();

  void setDataProvider(ResultSetFormatterWrapper data) throws IOException;

  void setScriptContext(ScriptRunnerContext ctx);

  /** Writes the rows; returns the number written. */
  int print() throws IOException;
}
