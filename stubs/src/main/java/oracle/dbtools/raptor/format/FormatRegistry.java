/* Stand-in for outside code that can't be had here: the export library's registry of formatters by name. */
package oracle.dbtools.raptor.format;

public class FormatRegistry {
  public static IResultFormatter getFormatter(String format) {
    throw new UnsupportedOperationException("issue #5");
  }
}
