/* Stand-in for outside code that can't be had here: the script engine's splitter of a script into commands. */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.InputStream;

public class ScriptParser {
  public ScriptParser(InputStream in) throws IOException {
    throw new UnsupportedOperationException("issue #3");
  }

  /** The next command, or null at the end. */
  public ISQLCommand next() throws IOException {
    throw new UnsupportedOperationException("issue #3");
  }
}
