/* Stand-in for outside code that can't be had here: the plug-in API's logger, over java.util.logging. */
package oracle.dbtools.plugin.api.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
  private final Logger logger;

  public Log(Logger logger) {
    this.logger = logger;
  }

  public void warning(String msg) {
    logger.warning(msg);
  }

  public void warning(Throwable t) {
    logger.log(Level.WARNING, String.valueOf(t), t);
  }

  public void info(String msg) {
    logger.info(msg);
  }

  public void fine(Throwable t) {
    logger.log(Level.FINE, String.valueOf(t), t);
  }

  public void finest(String msg) {
    logger.finest(msg);
  }
}
