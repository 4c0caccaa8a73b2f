/* Stand-in for outside code that can't be had here: the common library's conversions of key/value maps. */
package oracle.dbtools.common.util;

import java.util.Map;
import java.util.Properties;

public final class AssociativeArrays {
  private AssociativeArrays() {
  }

  public static Properties asProperties(Map<String, String> map) {
    Properties p = new Properties();
    p.putAll(map);
    return p;
  }
}
