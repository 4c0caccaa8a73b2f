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
    LiteralTextFilter tokens = new LiteralTextFilter(text, true);
    while (tokens.hasNext()) {
      LiteralTextFilter.TextToken token = tokens.next();
      String part = token.text().toString();
      if (token.type() == LiteralTextFilter.TokenType.LITERAL) {
        jdbc.append(part);
        continue;
      }
      int n = part.length();
      for (int i = 0; i < n; i++) {
        int end = i + 1;
        if (part.charAt(i) == ':' && end < n && Character.isLetterOrDigit(part.charAt(end)) && (i == 0 || part.charAt(i - 1) != ':')) {
          while (end < n && (Character.isLetterOrDigit(part.charAt(end)) || "_$#".indexOf(part.charAt(end)) >= 0)) {
            end++;
          }
          binds.add(part.substring(i + 1, end));
          jdbc.append('?');
          i = end - 1;
        } else {
          jdbc.append(part.charAt(i));
        }
      }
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
