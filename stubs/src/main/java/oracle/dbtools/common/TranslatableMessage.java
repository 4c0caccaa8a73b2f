/* Stand-in for outside code that can't be had here: the common library's message looked up by key in a bundle and formatted. */
package oracle.dbtools.common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class TranslatableMessage {
  private final Class<?> type;
  private final String key;
  private final String defaultText;
  private final Object[] args;

  public TranslatableMessage(String key) {
    this(null, key, null);
  }

  public TranslatableMessage(Class<?> type, String key, String defaultText, Object... args) {
    this.type = type;
    this.key = key;
    this.defaultText = defaultText;
    this.args = args;
  }

  /** The text from the bundle named by the type, else the default text, else the key; formatted with the arguments. */
  @Override
  public String toString() {
    String pattern = defaultText == null || defaultText.isEmpty() ? key : defaultText;
    if (type != null) {
      try {
        pattern = ResourceBundle.getBundle(type.getName(), java.util.Locale.getDefault(), type.getClassLoader()).getString(key);
      } catch (MissingResourceException e) {
        // keep the default
      }
    }
    return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
  }
}
