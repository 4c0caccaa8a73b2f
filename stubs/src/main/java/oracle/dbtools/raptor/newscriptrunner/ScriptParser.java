/* Stand-in for outside code that can't be had here: the script engine's splitter of a script into commands. */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtResultType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtType;

/**
 * Splits a script: ';' outside literals and comments ends a SQL statement, a line holding only '/'
 * ends a procedural block (or a SQL statement without ';'), and a client command takes its one line.
 */
public class ScriptParser {
  private static final Pattern PLSQL = Pattern.compile("(BEGIN|DECLARE)\\b.*|CREATE\\s+(OR\\s+REPLACE\\s+)?((NON)?EDITIONABLE\\s+)?(FUNCTION|PROCEDURE|PACKAGE|TRIGGER|TYPE)\\b.*", Pattern.DOTALL);
  private static final Pattern CLIENT = Pattern.compile("@.*|(SET|SHOW|PROMPT|VARIABLE|VAR|PRINT|DEFINE|EXEC|EXECUTE|DESC|DESCRIBE|SPOOL|HOST|CONNECT|REM|REMARK|START)(\\s.*)?", Pattern.DOTALL);
  private static final Pattern QUERY = Pattern.compile("(SELECT|WITH)\\b.*", Pattern.DOTALL);
  private static final Pattern DML = Pattern.compile("(INSERT|UPDATE|DELETE|MERGE)\\b.*", Pattern.DOTALL);
  private static final Pattern DDL = Pattern.compile("(CREATE|ALTER|DROP|TRUNCATE|RENAME|COMMENT|GRANT|REVOKE)\\b.*", Pattern.DOTALL);

  private final String text;
  private int pos;

  public ScriptParser(InputStream in) throws IOException {
    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
  }

  /** The next command, or null at the end. */
  public ISQLCommand next() throws IOException {
    // blank lines, comment lines and '/' lines with nothing before them hold no command
    while (true) {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
        pos++;
      }
      if (pos >= text.length()) {
        return null;
      }
      if (!text.startsWith("--", pos) && !line(pos).trim().equals("/")) {
        break;
      }
      pos = endOfLine(pos);
    }
    int start = pos;
    String head = text.substring(start, Math.min(text.length(), start + 200)).toUpperCase(Locale.ROOT);
    StmtType type = CLIENT.matcher(head).matches() ? StmtType.G_C_SQLPLUS : PLSQL.matcher(head).matches() ? StmtType.G_C_PLSQL
        : head.startsWith("{") ? StmtType.G_C_JDBC : StmtType.G_C_SQL;
    int end;
    if (type == StmtType.G_C_SQLPLUS) {
      end = endOfLine(start);
      pos = end;
    } else if (type == StmtType.G_C_PLSQL) {
      end = start;
      while (end < text.length() && !line(end).trim().equals("/")) {
        end = endOfLine(end) + 1;
      }
      end = Math.min(end, text.length());
      pos = endOfLine(end);
    } else {
      end = endOfSQL(start);
      pos = end < text.length() && text.charAt(end) == ';' ? end + 1 : endOfLine(end);
    }
    String sql = text.substring(start, end).trim();
    if (type == StmtType.G_C_SQLPLUS && sql.endsWith(";")) {
      sql = sql.substring(0, sql.length() - 1).trim();
    }
    String upper = sql.toUpperCase(Locale.ROOT);
    StmtResultType result = type != StmtType.G_C_SQL ? StmtResultType.G_R_NONE : QUERY.matcher(upper).matches() ? StmtResultType.G_R_QUERY
        : DML.matcher(upper).matches() ? StmtResultType.G_R_DML : DDL.matcher(upper).matches() ? StmtResultType.G_R_DDL : StmtResultType.G_R_NONE;
    SQLCommand cmd = new SQLCommand(type, SQLCommand.StmtSubType.G_S_UNKNOWN, result, true);
    cmd.setSQLOrig(sql);
    cmd.setModifiedSQL(sql);
    cmd.startLine = lineOf(start);
    cmd.endLine = lineOf(start + Math.max(sql.length() - 1, 0));
    return cmd;
  }

  /** The index of the ';' that ends the SQL statement at start, of the start of a '/' line, or the text's end. */
  private int endOfSQL(int i) {
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == ';') {
        return i;
      } else if (c == '\'' || c == '"') {
        int close = text.indexOf(c, i + 1);
        i = close < 0 ? text.length() : close + 1;
      } else if (text.startsWith("--", i)) {
        i = endOfLine(i);
      } else if (text.startsWith("/*", i)) {
        int close = text.indexOf("*/", i + 2);
        i = close < 0 ? text.length() : close + 2;
      } else if (c == '\n' && line(i + 1).trim().equals("/")) {
        return i + 1;
      } else {
        i++;
      }
    }
    return i;
  }

  private String line(int i) {
    return text.substring(i, endOfLine(i));
  }

  private int endOfLine(int i) {
    int nl = text.indexOf('\n', i);
    return nl < 0 ? text.length() : nl;
  }

  private int lineOf(int i) {
    int n = 0;
    for (int k = 0; k < i; k++) {
      n += text.charAt(k) == '\n' ? 1 : 0;
    }
    return n;
  }
}
