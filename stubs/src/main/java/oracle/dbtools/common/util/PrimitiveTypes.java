/* Stand-in for outside code that can't be had here: the common library's parsing of text into boxed primitive values. */
package oracle.dbtools.common.util;

public final class PrimitiveTypes {
  private PrimitiveTypes() {
  }

  /** Parses text as the given type (primitive class tokens give their box); null text gives null. */
  @SuppressWarnings("unchecked")
  public static <T> T valueOf(String text, Class<T> type) {
    if (text == null) {
      return null;
    }
    String t = text.trim();
    Object v;
    if (type == Boolean.class || type == boolean.class) {
      v = Boolean.valueOf(t);
    } else if (type == Long.class || type == long.class) {
      v = Long.valueOf(t);
    } else if (type == Integer.class || type == int.class) {
      v = Integer.valueOf(t);
    } else if (type == Short.class || type == short.class) {
      v = Short.valueOf(t);
    } else if (type == Byte.class || type == byte.class) {
      v = Byte.valueOf(t);
    } else if (type == Double.class || type == double.class) {
      v = Double.valueOf(t);
    } else if (type == Float.class || type == float.class) {
      v = Float.valueOf(t);
    } else if (type == Character.class || type == char.class) {
      v = t.charAt(0);
    } else if (type == String.class) {
      v = text;
    } else {
      throw new IllegalArgumentException("not a primitive type: " + type);
    }
    return (T) v;
  }
}
