/* Stand-in for outside code that can't be had here: the statement library's parse of the bind names in SQL text. */
package oracle.dbtools.common.stmt;

import java.util.List;

public class StatementTemplate {
  private final String text;

  public StatementTemplate(String text) {
    this.text = text;
  }

  /** The bind names in the text, in order. */
  public List<String> parameters() {
    throw new UnsupportedOperationException("issue #3");
  }
}
