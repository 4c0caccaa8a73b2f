/* Stand-in for outside code that can't be had here: the script engine's output stream that wraps script output as JSON text. */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.json.Json;

/**
 * Keeps the text that a command writes and, on flush, puts it out as one JSON string, an element
 * of the array that the caller has opened for the command: comma-separated, none before the first.
 */
public class JSONWrapBufferedOutputStream extends BufferedOutputStream {
  private final ByteArrayOutputStream text = new ByteArrayOutputStream();
  private boolean first = true;

  public JSONWrapBufferedOutputStream(OutputStream out) {
    super(out);
  }

  @Override
  public synchronized void write(int b) {
    text.write(b);
  }

  @Override
  public synchronized void write(byte[] b, int off, int len) {
    text.write(b, off, len);
  }

  /** Marks the start of a command's output. */
  public void newStmt() throws IOException {
    first = true;
  }

  /** The output beyond the text lines; commands run here leave none. */
  public void writeExtraInfo() throws IOException {
  }

  @Override
  public synchronized void flush() throws IOException {
    if (text.size() > 0) {
      String item = Json.createValue(text.toString(Charset.forName(ScriptRunnerContext.getOutputEncoding()))).toString();
      out.write(((first ? "" : ",") + item).getBytes(StandardCharsets.UTF_8));
      first = false;
      text.reset();
    }
    out.flush();
  }
}
