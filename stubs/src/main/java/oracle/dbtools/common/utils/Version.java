/* Stand-in for outside code that can't be had here: the common library's dotted version number. */
package oracle.dbtools.common.utils;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Comparable<Version> {
  private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)*");
  private final int[] parts;

  /** Takes the first dotted number in the text, else its first number: "19.3.0.0.0" out of a database banner. */
  public Version(String text) {
    Matcher m = NUMBER.matcher(text == null ? "" : text);
    String found = null;
    while (m.find() && (found == null || found.indexOf('.') < 0)) {
      found = found == null || m.group().indexOf('.') >= 0 ? m.group() : found;
    }
    parts = found == null ? new int[0] : Arrays.stream(found.split("\\.")).mapToInt(Integer::parseInt).toArray();
  }

  public Version(int[] parts) {
    this.parts = parts.clone();
  }

  /** Compares part by part; missing parts count as 0. */
  @Override
  public int compareTo(Version o) {
    for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
      int c = Integer.compare(i < parts.length ? parts[i] : 0, i < o.parts.length ? o.parts[i] : 0);
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version && compareTo((Version) o) == 0;
  }

  @Override
  public int hashCode() {
    int n = parts.length;
    while (n > 0 && parts[n - 1] == 0) {
      n--;
    }
    return Arrays.hashCode(Arrays.copyOf(parts, n));
  }

  /** The parts joined by dots. */
  public String toCanonicalString() {
    StringBuilder b = new StringBuilder();
    for (int p : parts) {
      b.append(b.length() == 0 ? "" : ".").append(p);
    }
    return b.toString();
  }
}
