/* Stand-in for outside code that can't be had here: the script engine's listeners around each command. */
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

public class CommandRegistry {
  public static void fireBeginListeners(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    throw new UnsupportedOperationException("issue #3");
  }

  public static void fireEndListeners(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    throw new UnsupportedOperationException("issue #3");
  }
}
