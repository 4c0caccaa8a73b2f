/* Stand-in for outside code that can't be had here: the export library's base of formatters, with the export options. */
package oracle.dbtools.raptor.format;

import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Keeps the options of delimited text. The options of other kinds of format (table, query and data
 * names, commits, a separate data file, cloud deployment) have no part in the formats held here and
 * are not kept; none of those kinds is supported.
 */
public abstract class ResultsFormatter implements IResultFormatter {
  protected boolean header;
  protected String delimiter = ",";
  protected String enclosureLeft = "";
  protected String enclosureRight = "";
  protected String encode = "UTF-8";
  protected String lineTerminator = "";
  protected OutputStream out;

  /** Nothing to prepare: each print writes its own rows. */
  public void startExport() {
  }

  public void isHeader(boolean header) {
    this.header = header;
  }

  public void setDelimiter(String delimiter) {
    this.delimiter = delimiter;
  }

  public void setEnclosureLeft(String left) {
    this.enclosureLeft = left;
  }

  public void setEnclosureRight(String right) {
    this.enclosureRight = right;
  }

  public void isSeparateDataFile(boolean separate) {
  }

  public void setEncode(String encoding) {
    this.encode = encoding;
  }

  public void isDeployCloud(boolean deployCloud) {
  }

  public void setLineTerminator(String terminator) {
    this.lineTerminator = terminator;
  }

  public void setOutputStream(OutputStream out) {
    this.out = out;
  }

  public void setTableName(String tableName) {
  }

  public boolean isQuerySupported() {
    return false;
  }

  public void setQueryName(String queryName) {
  }

  public void isQuerySaved(boolean saved) {
  }

  public boolean isDataNameSupported() {
    return false;
  }

  public void setDataName(String dataName) {
  }

  public boolean isCommitSupported() {
    return false;
  }

  public void isCommit(boolean commit) {
  }

  public void setCommitRows(int rows) {
  }

  /** Rows go to the output stream in the export's encoding, so the writer is not used. */
  public void setOutWriter(Writer out) {
  }

  /** 0 when the options fit together: a delimiter and an encoding this Java knows. */
  public int validateOptions() {
    try {
      return delimiter.isEmpty() || !Charset.isSupported(encode) ? 1 : 0;
    } catch (RuntimeException e) {
      return 1;
    }
  }
}
