/* Stand-in for outside code that can't be had here: the common library's unmodifiable map, made with a builder. */
package oracle.dbtools.common.immutables;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ImmutableMap<K, V> extends AbstractMap<K, V> {
  private final Map<K, V> map;

  private ImmutableMap(Map<K, V> map) {
    this.map = Collections.unmodifiableMap(new LinkedHashMap<K, V>(map));
  }

  public static <K, V> Builder<K, V> builder() {
    return new Builder<K, V>();
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    return map.entrySet();
  }

  /** Collects entries in order; a later put of a key replaces the earlier value. */
  public static final class Builder<K, V> {
    private final Map<K, V> map = new LinkedHashMap<K, V>();

    public Builder<K, V> put(K key, V value) {
      map.put(key, value);
      return this;
    }

    public ImmutableMap<K, V> build() {
      return new ImmutableMap<K, V>(map);
    }
  }
}
