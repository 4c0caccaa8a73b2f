/* Stand-in for outside code that can't be had here: the common library's view of a configuration as a key/value map. */
package oracle.dbtools.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.plugin.api.conf.Configuration;

public final class AsAssociativeArray {
  private AsAssociativeArray() {
  }

  public static Map<String, String> asAssociativeArray(Configuration conf) {
    Map<String, String> map = new LinkedHashMap<String, String>();
    for (String key : conf.keys()) {
      map.put(key, conf.get(key, null));
    }
    return map;
  }
}
