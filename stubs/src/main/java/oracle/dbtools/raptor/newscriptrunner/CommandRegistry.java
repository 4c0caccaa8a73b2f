/* Stand-in for outside code that can't be had here: the script engine's listeners around each command. */
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

/** The engine's own listeners: one at the start of a command clears what the previous command left in the context. */
public class CommandRegistry {
  public static void fireBeginListeners(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    ctx.setDMLResult(null);
  }

  /** No listener runs at the end of a command here. */
  public static void fireEndListeners(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
  }
}
