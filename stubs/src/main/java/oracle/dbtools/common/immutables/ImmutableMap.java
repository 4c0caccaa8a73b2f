/* Stand-in for outside code that can't be had here: the common library's unmodifiable map, made with a builder. */
package oracle.dbtools.common.immutables;

public final class ImmutableMap<K, V> {
  private ImmutableMap() {
  }

  /** Named as a type only; nothing builds a map through it. */
  public static final class Builder<K, V> {
  }
}
