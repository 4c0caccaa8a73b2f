/*
 * Checks export and script features two ways: through a TestHost of each test's own, and directly
 * against one H2 connection in Oracle mode, shared by the class, that holds table q and is wrapped
 * in SQLDependencies. The direct tests drive ExportSQLWriter with a CSV formatter from
 * FormatRegistry, XMLRecognizer over a version-tagged query document, and SQLPlusScriptRunner with
 * a small splitting parser. The connection opens before these tests and closes after them, and the
 * runner test leaves table p in it.
 */
package oracle.dbtools.restsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import host.TestHost;

import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.restsql.input.XMLRecognizer;
import oracle.dbtools.restsql.model.ConditionImpl;
import oracle.dbtools.restsql.model.SQLProcess;
import oracle.dbtools.restsql.model.SQLRequest;
import oracle.dbtools.restsql.model.SQLRequestImpl;
import oracle.dbtools.restsql.model.SQLResultImpl;
import oracle.dbtools.restsql.model.Script;
import oracle.dbtools.restsql.response.ExportSQLWriter;
import oracle.dbtools.restsql.sqlplus.SQLPlusScriptRunner;
import oracle.dbtools.restsql.sqlplus.SQLStmt;

/** Export and the sql/script resource through the host, SQLPlusScriptRunner, and the rules under them over a database of their own. */
public class ExportScriptTest {
  private static final String SQL = "application/sql";
  private static Connection conn;
  private static SQLDependencies deps;

  @BeforeClass
  public static void open() throws Exception {
    // The named in-memory database lives as long as this connection, which close shuts after the
    // last test.
    conn = DriverManager.getConnection("jdbc:h2:mem:h5rules;MODE=Oracle");
    deps = new SQLDependencies(new Log(Logger.getLogger("test")), conn, null, null, null, null, null, null,
        new Configuration(new Properties()), null, null, null, null, null, null);
    try (Statement s = conn.createStatement()) {
      s.execute("create table q (id number, txt varchar2(20))");
      // Each row tests one CSV case: a delimiter inside the text, embedded double quotes, a null,
      // and a non-ASCII letter.
      s.execute("insert into q values (1, 'a,b'), (2, 'say \"hi\"'), (3, null), (4, 'caf\u00e9')");
    }
  }

  @AfterClass
  public static void close() throws Exception {
    conn.close();
  }

  @Test
  public void exportFormPostGivesCsv() throws Exception {
    try (TestHost host = TestHost.start()) {
      host.post("/_/sql", SQL, "CREATE TABLE emp (id NUMBER, name VARCHAR2(20));\nINSERT INTO emp VALUES (1, 'Ann');\n"
          + "INSERT INTO emp VALUES (2, 'Bob');\nINSERT INTO emp VALUES (3, 'Cid');");
      TestHost.Reply csv = host.post("/_/sql/export", "application/x-www-form-urlencoded", "data=" + URLEncoder.encode(
          "{\"statementText\":\"SELECT * FROM emp ORDER BY id\",\"formatDetails\":{\"header\":true,\"delimiter\":\";\",\"lineTerminator\":\"\\n\"}}", "UTF-8"));
      assertEquals(200, csv.status);
      assertEquals("attachment; filename=export.csv", csv.header("Content-Disposition"));
      assertEquals("ID;NAME\n1;Ann\n2;Bob\n3;Cid\n", csv.body);
      // a format the registry doesn't hold is refused before the statement runs
      TestHost.Reply refused = host.post("/_/sql/export", "application/x-www-form-urlencoded", "data=" + URLEncoder.encode(
          "{\"statementText\":\"DROP TABLE emp\",\"formatDetails\":{\"format\":\"NOSUCH\"}}", "UTF-8"));
      // The refused request answers 500, and the unchanged count of 3 below shows emp was not
      // dropped.
      assertEquals(500, refused.status);
      assertTrue(refused.body.contains("formatter not found for NOSUCH"));
      assertTrue(host.post("/_/sql", SQL, "SELECT count(*) AS n FROM emp;").body.contains("\"n\":3"));
    }
  }

  @Test
  public void shippedScriptResourceGivesRowsOfItsParameter() throws Exception {
    try (TestHost host = TestHost.start()) {
      host.post("/_/sql", SQL, "CREATE TABLE emp (id NUMBER, name VARCHAR2(20), dept NUMBER);\nINSERT INTO emp VALUES (1, 'Ann', 10);\n"
          + "INSERT INTO emp VALUES (2, 'Bob', 20);\nINSERT INTO emp VALUES (3, 'Cid', 10);");
      // dept 10 holds Ann and Cid and dept 20 only Bob; each row keeps only id and name.
      assertEquals("[{\"id\":1,\"name\":\"Ann\"},{\"id\":3,\"name\":\"Cid\"}]", rows(host, 10));
      assertEquals("[{\"id\":2,\"name\":\"Bob\"}]", rows(host, 20));
    }
  }

  private static String rows(TestHost host, int dept) throws Exception {
    // Sent with no user, so the resource answers without credentials.
    TestHost.Reply reply = host.send("GET", "/emp?dept=" + dept, null, null, null, null);
    assertEquals(reply.body, 200, reply.status);
    return reply.json().getJsonArray("items").getJsonObject(0).getJsonObject("resultSet").getJsonArray("items").toString();
  }

  /** Exports the rows of q up to limit as ExportSQLWriter does, with the options the servlet sets. */
  private static byte[] export(boolean header, String delim, String left, String right, String eol, String enc, long limit) throws Exception {
    ResultsFormatter f = (ResultsFormatter) FormatRegistry.getFormatter("CSV");
    f.isHeader(header);
    f.setDelimiter(delim);
    f.setEnclosureLeft(left);
    f.setEnclosureRight(right);
    f.setLineTerminator(eol);
    f.setEncode(enc);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    f.setOutputStream(out);
    // validateOptions gives 0 for a usable set of options; an unknown charset gives 1, as the last
    // check of csvQuotingDelimitersAndOptions shows.
    assertEquals(0, f.validateOptions());
    // The request's limit caps the rows written: 2 gives two rows and 1 gives one row in the
    // checks below.
    SQLRequest req = new SQLRequestImpl.Builder(deps, Arrays.asList("q")).setLimit(limit).build();
    try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select * from q order by id")) {
      // endSQLCmd reads the open result set, so it must run before try-with-resources closes rs
      // and s.
      new ExportSQLWriter(f, null, deps).endSQLCmd(null, new SQLResultImpl.Builder().resultSet(rs).build(), req, null, null, null);
    }
    return out.toByteArray();
  }

  @Test
  public void csvQuotingDelimitersAndOptions() throws Exception {
    // Fields holding the delimiter or a quote are enclosed in quotes, an inner quote is doubled,
    // and null gives an empty field.
    String utf8 = "ID,TXT\n1,\"a,b\"\n2,\"say \"\"hi\"\"\"\n3,\n4,caf\u00e9\n";
    assertEquals(utf8, new String(export(true, ",", "", "", "\n", "UTF8", 10), StandardCharsets.UTF_8));
    // With ';' as the delimiter, a,b needs no quotes, but the text holding quotes still does.
    assertEquals("1;a,b\n2;\"say \"\"hi\"\"\"\n", new String(export(false, ";", "", "", "\n", "UTF8", 2), StandardCharsets.UTF_8));
    // The given enclosures wrap every field, header included, and CR LF ends each line.
    assertEquals("<ID>|<TXT>\r\n<1>|<a,b>\r\n", new String(export(true, "|", "<", ">", "\r\n", "UTF8", 1), StandardCharsets.UTF_8));
    // In ISO-8859-1 the letter é takes one byte, so the byte count equals the string's character
    // count; UTF-8 would need one byte more.
    assertEquals(utf8.length(), export(true, ",", "", "", "\n", "ISO-8859-1", 10).length);
    ResultsFormatter bad = (ResultsFormatter) FormatRegistry.getFormatter("CSV");
    bad.setEncode("no-such-charset");
    assertEquals(1, bad.validateOptions());
  }

  private static String query(String sql, String min, String max) {
    // The id attribute repeats the SQL text, and each version attribute appears only when given.
    return "<query id=\"" + sql + "\"" + (min == null ? "" : " minversion=\"" + min + "\"")
        + (max == null ? "" : " maxversion=\"" + max + "\"") + "><sql><![CDATA[ " + sql + " ]]></sql></query>";
  }

  @Test
  public void queryChosenByDatabaseVersion() throws Exception {
    // H2 2.2.x gives the database version 2.2
    String xml = "<script><statements id=\"s\">" + query("F", null, "2.1") + query("G", "2", null) + "</statements>"
        + "<statement id=\"a\">" + query("A", "1", "2.1") + query("B", "2.2", "2.2.9") + query("C", null, null) + "</statement>"
        + "<statement id=\"b\">" + query("D", "3", null) + query("E", null, null) + "</statement></script>";
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    // Hands the parsed document to XMLRecognizer and declares no parameters.
    ResourceGeneratorMetadata md = new ResourceGeneratorMetadata() {
      public Content content() {
        return () -> doc;
      }

      public Iterable<ResourceGeneratorParameter> parameters() {
        return Collections.emptyList();
      }
    };
    Script script = new XMLRecognizer(md, deps, null).getScript();
    List<String> chosen = new ArrayList<>();
    for (SQLProcess p : script) {
      for (SQLRequest r : p) {
        // Each chosen query is recorded as its SQL text and the id of its process.
        chosen.add(r.getSQLs().get(0) + "@" + p.getProperties().get("id"));
      }
    }
    // At version 2.2, a gets B even though C also fits, b gets E since D needs 3, and s gets G
    // since F stops at 2.1; s comes last here though it comes first in the document.
    assertEquals(Arrays.asList("B@a", "E@b", "G@s"), chosen);
    // a request's version conditions
    assertEquals(false, new SQLRequestImpl.Builder(deps, Arrays.asList("A")).addCondition(new ConditionImpl.Builder().setMaxVersion("2.1").build()).build().isValid());
    assertEquals(true, new SQLRequestImpl.Builder(deps, Arrays.asList("A")).addCondition(new ConditionImpl.Builder().setMinVersion("2").build()).build().isValid());
  }

  @Test
  public void sqlPlusScriptRunnerRunsEachParsedStatement() throws Exception {
    // The parser splits on every ';', trims the pieces and drops empty ones, so it would also
    // split a ';' inside a quoted string.
    SQLPlusScriptRunner runner = new SQLPlusScriptRunner(deps, sql -> Arrays.stream(sql.split(";"))
        .map(String::trim).filter(s -> !s.isEmpty()).map(SQLStmt::new).collect(Collectors.toList()));
    // The first string yields three statements, the last of them misspelled so it fails; the
    // second string adds one more insert.
    runner.execute(new SQLRequestImpl.Builder(deps, Arrays.asList(
        "create table p (x int); insert into p values (1); insert into p valeus (9)", "insert into p values (2)")).build());
    try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select listagg(x, ',') within group (order by x) from p")) {
      rs.next();
      // 1,2 shows the runner kept going past the failing insert and also ran the second string.
      assertEquals("1,2", rs.getString(1));
    }
  }
}
