/* Stand-in for outside code that can't be had here: the common library's null-tolerant collection helpers. */
package oracle.dbtools.common.util;

import java.util.List;
import java.util.Map;

public final class Collections {
  private Collections() {
  }

  /** An unmodifiable view; null gives an empty list. */
  public static <T> List<T> unmodifiableList(List<? extends T> list) {
    return list == null ? java.util.Collections.<T>emptyList() : java.util.Collections.unmodifiableList(list);
  }

  /** An unmodifiable view; null gives an empty map. */
  public static <K, V> Map<K, V> unmodifiableMap(Map<? extends K, ? extends V> map) {
    return map == null ? java.util.Collections.<K, V>emptyMap() : java.util.Collections.unmodifiableMap(map);
  }

  public static boolean isEmpty(Map<?, ?> map) {
    return map == null || map.isEmpty();
  }
}
