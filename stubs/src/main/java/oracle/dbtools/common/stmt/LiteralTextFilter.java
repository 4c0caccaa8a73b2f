/* Stand-in for outside code that can't be had here: the statement library's lexer that splits SQL text into plain text and literals. */
package oracle.dbtools.common.stmt;

import java.util.Iterator;

public class LiteralTextFilter implements Iterator<LiteralTextFilter.TextToken> {
  private final String text;
  private final boolean comments;
  private int pos;

  /** Quoted strings and identifiers are literals; with comments true, so are -- and slash-star comments. */
  public LiteralTextFilter(CharSequence text, boolean comments) {
    this.text = text.toString();
    this.comments = comments;
  }

  @Override
  public boolean hasNext() {
    return pos < text.length();
  }

  @Override
  public TextToken next() {
    int start = pos;
    pos = literalEnd(start);
    if (pos > start) {
      return token(TokenType.LITERAL, text.substring(start, pos));
    }
    while (pos < text.length() && literalEnd(pos) == pos) {
      pos++;
    }
    return token(TokenType.TEXT, text.substring(start, pos));
  }

  /** The end of the literal starting at i, or i when none starts there. */
  private int literalEnd(int i) {
    char c = text.charAt(i);
    if (c == '\'' || c == '"') {
      int j = i + 1;
      while (j < text.length()) {
        if (text.charAt(j++) == c) {
          if (j == text.length() || text.charAt(j) != c) {
            return j;
          }
          j++;
        }
      }
      return j;
    } else if (comments && text.startsWith("--", i)) {
      int j = text.indexOf('\n', i);
      return j < 0 ? text.length() : j;
    } else if (comments && text.startsWith("/*", i)) {
      int j = text.indexOf("*/", i + 2);
      return j < 0 ? text.length() : j + 2;
    }
    return i;
  }

  private static TextToken token(TokenType type, String text) {
    return new TextToken() {
      public TokenType type() {
        return type;
      }

      public CharSequence text() {
        return text;
      }
    };
  }

  public enum TokenType {
    TEXT, LITERAL
  }

  /** A run of the text; the runs joined give the whole text back. */
  public interface TextToken {
    TokenType type();

    CharSequence text();
  }
}
