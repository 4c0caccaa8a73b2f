/* Stand-in for outside code that can't be had here: the export library's base of formatters, with the export options. */
package oracle.dbtools.raptor.format;

import java.io.OutputStream;
import java.io.Writer;

public abstract class ResultsFormatter implements IResultFormatter {
  public void startExport() {
    throw new UnsupportedOperationException("issue #5");
  }

  public void isHeader(boolean header) {
    throw new UnsupportedOperationException("issue #5");
  }

  public void setDelimiter(String delimiter) {
    throw new UnsupportedOperationException("issue #5");
  }

  public void setEnclosureLeft(String left) {
    throw new UnsupportedOperationException("issue #5");
  }

  public void setEnclosureRight(String right) {
    throw new UnsupportedOperationException("issue #5");
  }

  public void isSeparateDataFile(boolean separate) {
    throw new UnsupportedOperationException("issue #5");
  }

  public void setEncode(String encoding) {
    throw new UnsupportedOperationException("issue #5");
  }

  public void isDeployCloud(boolean deployCloud) {
    throw new UnsupportedOperationException("issue #5");
  }

  public void setLineTerminator(String terminator) {
    throw new UnsupportedOperationException("issue #5");
  }

  public void setOutputStream(OutputStream out) {
    throw new UnsupportedOperationException("issue #5");
  }

  public void setTableName(String tableName) {
    throw new UnsupportedOperationException("issue #5");
  }

  public boolean isQuerySupported() {
    throw new UnsupportedOperationException("issue #5");
  }

  public void setQueryName(String queryName) {
    throw new UnsupportedOperationException("issue #5");
  }

  public void isQuerySaved(boolean saved) {
    throw new UnsupportedOperationException("issue #5");
  }

  public boolean isDataNameSupported() {
    throw new UnsupportedOperationException("issue #5");
  }

  public void setDataName(String dataName) {
    throw new UnsupportedOperationException("issue #5");
  }

  public boolean isCommitSupported() {
    throw new UnsupportedOperationException("issue #5");
  }

  public void isCommit(boolean commit) {
    throw new UnsupportedOperationException("issue #5");
  }

  public void setCommitRows(int rows) {
    throw new UnsupportedOperationException("issue #5");
  }

  public void setOutWriter(Writer out) {
    throw new UnsupportedOperationException("issue #5");
  }

  /** 0 when the options fit together. */
  public int validateOptions() {
    throw new UnsupportedOperationException("issue #5");
  }
}
