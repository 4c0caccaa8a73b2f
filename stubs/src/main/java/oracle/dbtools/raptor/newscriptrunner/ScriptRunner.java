/* Stand-in for outside code that can't be had here: the script engine's runner of one command. */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.IntStream;

import oracle.dbtools.common.stmt.StatementTemplate;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtResultType;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtType;
import oracle.dbtools.raptor.query.Bind;

/**
 * Runs a command that is not a query: SQL and blocks over JDBC, with their binds taken from the
 * context's variables, and the client commands PROMPT, SET and REM. It writes a line of feedback
 * per command, sets the context's DML count for DML, and throws the database's error.
 */
public class ScriptRunner {
  private final Connection conn;
  private final OutputStream out;
  private final ScriptRunnerContext ctx;

  public ScriptRunner(Connection conn, OutputStream out, ScriptRunnerContext ctx) {
    this.conn = conn;
    this.out = out;
    this.ctx = ctx;
  }

  public void run(ISQLCommand cmd) throws SQLException, IOException {
    CommandRegistry.fireBeginListeners(conn, ctx, cmd);
    try {
      String sql = cmd.getModifiedSQL();
      String[] words = sql.trim().split("\\s+", 3);
      if (cmd.getStmtType() == StmtType.G_C_SQLPLUS) {
        command(words[0].toUpperCase(Locale.ROOT), sql.trim().substring(words[0].length()).trim());
      } else if (cmd.getBatchStatements() != null) {
        runBatch(cmd.getBatchStatements());
      } else {
        StatementTemplate template = new StatementTemplate(sql);
        try (PreparedStatement ps = conn.prepareStatement(template.jdbcText())) {
          List<String> names = template.bindOrder();
          for (int i = 0; i < names.size(); i++) {
            Bind bind = ctx.getVarMap().get(names.get(i).toUpperCase(Locale.ROOT));
            if (bind != null) {
              ps.setObject(i + 1, bind.getDataValue() == null ? null : bind.getDataValue().getTypedValue(ValueType.JDBC));
            }
          }
          ps.execute();
          String verb = words[0].toLowerCase(Locale.ROOT);
          if (cmd.getResultsType() == StmtResultType.G_R_DML) {
            int n = ps.getUpdateCount();
            ctx.setDMLResult(new int[] { n });
            print(n + (n == 1 ? " row " : " rows ") + verb + (verb.endsWith("e") ? "d." : "ed."));
          } else if (cmd.getStmtType() == StmtType.G_C_PLSQL) {
            print("Block completed.");
          } else {
            String head = cmd.getResultsType() == StmtResultType.G_R_DDL && words.length > 1 ? words[0] + " " + words[1] : words[0];
            print(head.toUpperCase(Locale.ROOT) + " completed.");
          }
        }
      }
    } finally {
      CommandRegistry.fireEndListeners(conn, ctx, cmd);
    }
  }

  /** Runs each statement once a row of the context's batch binds (once without them) as a JDBC batch; the counts are those of every row. */
  private void runBatch(List<String> statements) throws SQLException {
    Map<String, List<DataValue>> rows = new TreeMap<String, List<DataValue>>(String.CASE_INSENSITIVE_ORDER);
    if (ctx.getBatchVarMap() != null) {
      rows.putAll(ctx.getBatchVarMap());
    }
    int n = rows.isEmpty() ? 1 : rows.values().iterator().next().size();
    int[] counts = {};
    for (String sql : statements) {
      StatementTemplate template = new StatementTemplate(sql);
      try (PreparedStatement ps = conn.prepareStatement(template.jdbcText())) {
        List<String> names = template.bindOrder();
        for (int row = 0; row < n; row++) {
          for (int i = 0; i < names.size(); i++) {
            List<DataValue> values = rows.get(names.get(i));
            if (values != null) {
              ps.setObject(i + 1, values.get(row).getTypedValue(ValueType.JDBC));
            }
          }
          ps.addBatch();
        }
        counts = IntStream.concat(IntStream.of(counts), IntStream.of(ps.executeBatch())).toArray();
      }
    }
    ctx.setDMLResult(counts);
  }

  private void command(String name, String args) throws IOException {
    if (name.equals("PROMPT")) {
      print(args);
    } else if (name.equals("SET")) {
      String[] setting = args.split("\\s+", 2);
      ctx.putProperty(setting[0].toLowerCase(Locale.ROOT), setting.length > 1 ? setting[1] : "");
    } else if (!name.startsWith("REM")) {
      print(name + " is not supported here.");
    }
  }

  private void print(String line) throws IOException {
    out.write((line + "\n").getBytes(ScriptRunnerContext.getOutputEncoding()));
  }
}
