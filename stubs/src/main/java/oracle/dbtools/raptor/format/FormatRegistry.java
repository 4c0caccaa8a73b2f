/* Stand-in for outside code that can't be had here: the export library's registry of formatters by name. */
package oracle.dbtools.raptor.format;

import java.util.Map;
import java.util.function.Supplier;

public class FormatRegistry {
  private static final Map<String, Supplier<IResultFormatter>> FORMATS = Map.of("CSV", CSVFormatter::new);

  /** A new formatter of the named format; a name the registry doesn't hold throws. */
  public static IResultFormatter getFormatter(String format) {
    Supplier<IResultFormatter> formatter = FORMATS.get(format);
    if (formatter == null) {
      throw new IllegalArgumentException("no formatter named " + format);
    }
    return formatter.get();
  }
}
