/* Stand-in for outside code that can't be had here: the statement library's parse of the bind names in SQL text. */
package oracle.dbtools.common.stmt;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Finds the binds (:name or :1) outside literals, quoted names and comments; "::" and ":=" are
 * no binds.
 */
public class StatementTemplate {
  private final List<String> binds = new ArrayList<String>();
  private final StringBuilder jdbc = new StringBuilder();

  public StatementTemplate(String text) {
    int n = text.length();
    for (int i = 0; i < n;) {
      char c = text.charAt(i);
      int end = i + 1;
      if (c == '\'' || c == '"') {
        end = text.indexOf(c, i + 1) < 0 ? n : text.indexOf(c, i + 1) + 1;
      } else if (text.startsWith("--", i)) {
        end = text.indexOf('\n', i) < 0 ? n : text.indexOf('\n', i);
      } else if (text.startsWith("/*", i)) {
        end = text.indexOf("*/", i + 2) < 0 ? n : text.indexOf("*/", i + 2) + 2;
      } else if (c == ':' && end < n && Character.isLetterOrDigit(text.charAt(end)) && (i == 0 || text.charAt(i - 1) != ':')) {
        while (end < n && (Character.isLetterOrDigit(text.charAt(end)) || "_$#".indexOf(text.charAt(end)) >= 0)) {
          end++;
        }
        binds.add(text.substring(i + 1, end));
        jdbc.append('?');
        i = end;
        continue;
      }
      jdbc.append(text, i, end);
      i = end;
    }
  }

  /** The bind names in the text, in order, each once. */
  public List<String> parameters() {
    return new ArrayList<String>(new LinkedHashSet<String>(binds));
  }

  /** The bind names at each bind of the text, in order: the parameters of jdbcText(). */
  public List<String> bindOrder() {
    return binds;
  }

  /** The text with each bind replaced by '?', for JDBC. */
  public String jdbcText() {
    return jdbc.toString();
  }
}
