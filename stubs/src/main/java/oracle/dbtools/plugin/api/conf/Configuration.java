/* Stand-in for outside code that can't be had here: the plug-in API's configuration, over java.util.Properties. */
package oracle.dbtools.plugin.api.conf;

import java.util.Properties;
import java.util.Set;

public class Configuration {
  private final Properties properties;

  public Configuration(Properties properties) {
    this.properties = properties;
  }

  /** The value of the key, or defaultValue when it is not set. */
  public String get(String key, String defaultValue) {
    return properties.getProperty(key, defaultValue);
  }

  /** The names of the set keys. */
  public Set<String> keys() {
    return properties.stringPropertyNames();
  }
}
