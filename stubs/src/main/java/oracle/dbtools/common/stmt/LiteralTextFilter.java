/* Stand-in for outside code that can't be had here: the statement library's lexer that splits SQL text into plain text and literals. */
package oracle.dbtools.common.stmt;

import java.util.Iterator;

public class LiteralTextFilter implements Iterator<LiteralTextFilter.TextToken> {
  private final CharSequence text;
  private final boolean flag;

  public LiteralTextFilter(CharSequence text, boolean flag) {
    this.text = text;
    this.flag = flag;
  }

  @Override
  public boolean hasNext() {
    throw new UnsupportedOperationException("issue #4");
  }

  @Override
  public TextToken next() {
    throw new UnsupportedOperationException("issue #4");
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
