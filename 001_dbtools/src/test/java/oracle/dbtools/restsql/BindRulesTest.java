package oracle.dbtools.restsql;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import host.HostJson;

import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.rest.resource.jdbc.JSONItemWriter;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.restsql.model.SQLRequestImpl;
import oracle.dbtools.restsql.model.bind.SQLBind;
import oracle.dbtools.restsql.model.bind.SQLBindImpl;
import oracle.dbtools.restsql.runner.SQLExecutor;
import oracle.dbtools.restsql.runner.SQLExecutor.ExecutionType;
import oracle.dbtools.restsql.util.BindUtil;
import oracle.dbtools.restsql.util.JSONUtil;
import oracle.dbtools.restsql.util.binds.BatchDataValueBindConverter;

/** Rules the bind, batch and execution paths of POST /_/sql rest on. */
public class BindRulesTest {
  private static final DataType NUMBER = DataTypeFactory.getInstance().getDataType(null,
      DataTypeFactory.getInstance().getTypeMetadata(Map.of(TypeMetadata.Attribute.DATA_TYPE, "NUMBER")));

  private static SQLBind bind(String name, Number index, SQLBind.BindProcess process, Object... values) {
    return new SQLBindImpl.Builder().name(name).index(index).dataType(NUMBER).mode(SQLBind.BindMode.IN)
        .bindProcess(process).parameters(Arrays.asList("lo"))
        .inDataValues(Arrays.stream(values).map(NUMBER::getDataValue).toList()).build();
  }

  @Test
  public void bindByIndexBecomesBindByName() {
    assertEquals("select ':x?' from t where a=:adhocbind1 -- ?\n and b in (:adhocbind2, :lo)",
        BindUtil.changeBindByIndexToBindByName("select ':x?' from t where a=? -- ?\n and b in (?, :lo)"));
    // an index names the template's parameter at that place, or the ad hoc name of a '?'
    assertEquals("lo", bind(null, 1, SQLBind.BindProcess.INDIVIDUAL).getName());
    assertEquals("adhocbind2", bind(null, 2, SQLBind.BindProcess.INDIVIDUAL).getName());
    assertEquals("id", bind("id", 1, SQLBind.BindProcess.INDIVIDUAL).getName());
  }

  @Test
  public void batchBindsSplitIntoRows() {
    List<Map<String, DataValue>> rows = new BatchDataValueBindConverter(Arrays.asList(
        bind("id", null, SQLBind.BindProcess.BATCH, 1, 2, 3), bind("n", null, SQLBind.BindProcess.BATCH, "7", 8, "x")))
        .convertToMaps();
    assertEquals(3, rows.size());
    assertEquals("2", rows.get(1).get("id").getTypedValue(ValueType.JDBC).toString());
    assertEquals("x", rows.get(2).get("n").getTypedValue(ValueType.JDBC)); // kept as given for the database to reject
    assertEquals(true, BindUtil.hasBatchBinds(request(null, null, bind("id", null, SQLBind.BindProcess.BATCH, 1))));
    assertEquals(false, BindUtil.hasBatchBinds(request(null, null, bind("id", null, SQLBind.BindProcess.INDIVIDUAL, 1))));
    assertEquals(true, bind("id", null, SQLBind.BindProcess.INDIVIDUAL, 1).hasValue());
    assertEquals(false, bind("r", null, SQLBind.BindProcess.INDIVIDUAL).hasValue());
  }

  @Test
  public void executionTypeOfAStatement() throws Exception {
    Method m = SQLExecutor.class.getDeclaredMethod("getExecutionType", ISQLCommand.class, SQLRequest.class);
    m.setAccessible(true);
    SQLExecutor ex = new SQLExecutor(null);
    SQLBind one = bind("id", null, SQLBind.BindProcess.INDIVIDUAL, 1);
    SQLRequest jdbc = request(null, SQLRequest.EmulateType.JDBC, one);
    assertEquals(ExecutionType.ORDSQUERY, m.invoke(ex, cmd(SQLCommand.StmtType.G_C_SQL, SQLCommand.StmtResultType.G_R_QUERY), jdbc));
    assertEquals(ExecutionType.ORDSCALL, m.invoke(ex, cmd(SQLCommand.StmtType.G_C_SQL, SQLCommand.StmtResultType.G_R_DML), jdbc.modify().build()));
    assertEquals(ExecutionType.SCRIPTRUNNER, m.invoke(ex, cmd(SQLCommand.StmtType.G_C_SQLPLUS, SQLCommand.StmtResultType.G_R_QUERY), jdbc));
    assertEquals(ExecutionType.ORDSCALL, m.invoke(ex, cmd(SQLCommand.StmtType.G_C_JDBC, SQLCommand.StmtResultType.G_R_DML), request(null, null)));
    assertEquals(ExecutionType.ORDSCALL, m.invoke(ex, cmd(SQLCommand.StmtType.G_C_SQL, SQLCommand.StmtResultType.G_R_DML), jdbc));
    assertEquals(ExecutionType.SCRIPTRUNNER, m.invoke(ex, cmd(SQLCommand.StmtType.G_C_SQL, SQLCommand.StmtResultType.G_R_DML), request(null, null, one)));
    assertEquals(ExecutionType.SCRIPTRUNNER, m.invoke(ex, cmd(SQLCommand.StmtType.G_C_SQL, SQLCommand.StmtResultType.G_R_DML),
        request(SQLRequest.RequestType.BATCH, SQLRequest.EmulateType.JDBC, one)));
  }

  @Test
  public void bindJsonIsWrittenWhole() throws Exception {
    StringWriter out = new StringWriter();
    JSONWriter w = new JSONStreamsProvider().jsonWriter(out);
    JSONUtil.printJSON(w, new JSONItemWriter(null, null, w), json("[1,\"a\",{\"b\":true}]"));
    w.flush();
    assertEquals("[1,\"a\",{\"b\":true}]", out.toString());
    assertEquals("{\"q\\\"\":[\"a\\\\b\\u000a\"]}", JSONUtil.JSONToString(json("{\"q\\\"\":[\"a\\\\b\\n\"]}")));
  }

  private static Object json(String text) {
    return new HostJson().read(new StringReader(text));
  }

  private static ISQLCommand cmd(SQLCommand.StmtType type, SQLCommand.StmtResultType result) {
    return new SQLCommand(type, SQLCommand.StmtSubType.G_S_INSERT, result, true);
  }

  private static SQLRequest request(SQLRequest.RequestType type, SQLRequest.EmulateType emulate, SQLBind... binds) {
    return new SQLRequestImpl.Builder(null, Collections.singletonList("x")).setLimit(10).setRequestType(type)
        .setEmulateType(emulate).setBinds(Arrays.asList(binds)).build();
  }
}
