/* Stand-in for outside code that can't be had here: the script engine's runner of one command. */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.OutputStream;
import java.sql.Connection;

public class ScriptRunner {
  public ScriptRunner(Connection conn, OutputStream out, ScriptRunnerContext ctx) {
    throw new UnsupportedOperationException("issue #3");
  }

  public void run(ISQLCommand cmd) {
    throw new UnsupportedOperationException("issue #3");
  }
}
