/* Stand-in for outside code that can't be had here: the switch that turns on the service's java.util.logging output. */
package oracle.json.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OracleLog {

    private static final Logger root = Logger.getLogger("oracle.json");
    private static volatile boolean enabled = false;

    /** Gives the service's loggers level INFO unless a logging setup already chose one; cheap after the first call. */
    public static void enableLogging() {
        if (enabled)
            return;
        synchronized (OracleLog.class) {
            if (root.getLevel() == null)
                root.setLevel(Level.INFO);
            enabled = true;
        }
    }
}
