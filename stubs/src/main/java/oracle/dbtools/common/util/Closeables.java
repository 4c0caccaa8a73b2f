/* Stand-in for outside code that can't be had here: the common library's quiet closing of resources. */
package oracle.dbtools.common.util;

public final class Closeables {
  private Closeables() {
  }

  /** Closes each argument that is AutoCloseable, in order; nulls, other objects and failures are skipped. */
  public static void close(Object... resources) {
    for (Object r : resources) {
      if (r instanceof AutoCloseable) {
        try {
          ((AutoCloseable) r).close();
        } catch (Exception e) {
          // closing is best effort
        }
      }
    }
  }
}
