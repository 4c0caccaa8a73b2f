/* Stand-in for outside code that can't be had here: the common library's factory of unmodifiable collections. */
package oracle.dbtools.common.immutables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Immutables {
  private Immutables() {
  }

  public static <T> Lists<T> lists() {
    return new Lists<T>();
  }

  public static final class Lists<T> {
    public ListBuilder<T> builder() {
      return new ListBuilder<T>();
    }
  }

  public static final class ListBuilder<T> {
    private final List<T> list = new ArrayList<T>();

    public ListBuilder<T> add(T item) {
      list.add(item);
      return this;
    }

    public List<T> build() {
      return Collections.unmodifiableList(new ArrayList<T>(list));
    }
  }
}
