/* Stand-in for outside code that can't be had here: the statement library that the host hands in: statements with declared parameters, and queries run over JDBC with their binds set by name. */
package host;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementTemplate;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;

public class HostStatements implements Statements, JDBCStatements {
  /** A statement: its SQL text, with binds written :name, and its declared parameters. */
  public record Text(String sql, List<Parameter> parameters) implements Statement {
  }

  public record Parameter(String name, DataType type, ParameterAccess access) {
  }

  @Override
  public Statement.Builder query() {
    return builder();
  }

  @Override
  public Statement.Builder jdbc() {
    return builder();
  }

  private static Statement.Builder builder() {
    StringBuilder sql = new StringBuilder();
    List<Parameter> parameters = new ArrayList<Parameter>();
    return new Statement.Builder() {
      public Statement.Builder append(String text) {
        sql.append(text);
        return this;
      }

      public Statement.Builder parameter(String name, DataType type, ParameterAccess access) {
        parameters.add(new Parameter(name, type, access));
        return this;
      }

      public Statement build() {
        return new Text(sql.toString(), parameters);
      }
    };
  }

  /** Binds take the value of the same name, matched as given or else without regard to case; a bind with no value stays unset. */
  @Override
  public BindableQuery query(Connection conn, Statement stmt) throws SQLException {
    StatementTemplate template = new StatementTemplate(((Text) stmt).sql());
    PreparedStatement ps = conn.prepareStatement(template.jdbcText());
    return new BindableQuery() {
      public void bind(Map<String, ?> values) throws SQLException {
        HostStatements.bind(ps, template.bindOrder(), values);
      }

      public ResultSet executeQuery() throws SQLException {
        return ps.executeQuery();
      }

      public void close() throws IOException {
        try {
          ps.close();
        } catch (SQLException e) {
          throw new IOException(e);
        }
      }
    };
  }

  /**
   * Binds as a query does, one row at a time or queued as batch rows; OUT and INOUT parameters are
   * registered with their type, and their values are read back by name after the run.
   */
  @Override
  public BindableCall call(Connection conn, Statement stmt) throws SQLException {
    StatementTemplate template = new StatementTemplate(((Text) stmt).sql());
    CallableStatement cs = conn.prepareCall(template.jdbcText());
    List<String> names = template.bindOrder();
    Map<Integer, Parameter> outs = new HashMap<Integer, Parameter>();
    for (Parameter p : ((Text) stmt).parameters()) {
      for (int i = 0; i < names.size(); i++) {
        if (p.access() != ParameterAccess.IN && names.get(i).equalsIgnoreCase(p.name())) {
          cs.registerOutParameter(i + 1, DataTypeFactory.sqlType(p.type()));
          outs.put(i + 1, p);
        }
      }
    }
    return new BindableCall() {
      private boolean batched;

      public void bind(Map<String, ?> values) throws SQLException {
        HostStatements.bind(cs, names, values);
      }

      public void batch() throws SQLException {
        cs.addBatch();
        batched = true;
      }

      public BindableCallResults execute() throws SQLException {
        int[] counts = batched ? cs.executeBatch() : new int[] { cs.execute() ? 0 : Math.max(cs.getUpdateCount(), 0) };
        Map<String, DataValue> values = new HashMap<String, DataValue>();
        for (Map.Entry<Integer, Parameter> e : outs.entrySet()) {
          values.put(e.getValue().name(), e.getValue().type().getDataValue(cs.getObject(e.getKey())));
        }
        return new BindableCallResults() {
          public int[] rowsAffected() {
            return counts;
          }

          public Object get(String name) {
            return values.get(name);
          }
        };
      }

      public void close() throws IOException {
        try {
          cs.close();
        } catch (SQLException e) {
          throw new IOException(e);
        }
      }
    };
  }

  /** Sets the binds at names, in order, from values as query() says. */
  private static void bind(PreparedStatement ps, List<String> names, Map<String, ?> values) throws SQLException {
    for (int i = 0; i < names.size(); i++) {
      for (Map.Entry<String, ?> e : values.entrySet()) {
        if (names.get(i).equals(e.getKey()) || !values.containsKey(names.get(i)) && names.get(i).equalsIgnoreCase(e.getKey())) {
          Object v = e.getValue();
          ps.setObject(i + 1, v instanceof DataValue ? ((DataValue) v).getTypedValue(ValueType.JDBC) : v);
          break;
        }
      }
    }
  }
}
