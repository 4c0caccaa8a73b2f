/* Stand-in for outside code that can't be had here: the script engine's output stream that wraps script output as JSON text. */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JSONWrapBufferedOutputStream extends BufferedOutputStream {
  public JSONWrapBufferedOutputStream(OutputStream out) {
    super(out);
    throw new UnsupportedOperationException("issue #3");
  }

  /** Marks the start of a command's output. */
  public void newStmt() throws IOException {
    throw new UnsupportedOperationException("issue #3");
  }

  public void writeExtraInfo() throws IOException {
    throw new UnsupportedOperationException("issue #3");
  }
}
