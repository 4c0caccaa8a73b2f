/*
 * Sends POST /_/sql requests, as a client would, to a fresh TestHost in each test, so each test
 * has a database of its own and can create tables freely. items checks for status 200 and returns
 * the answer's items, column lists one result column as JSON text, and page asks for one page of
 * table p by limit and offset.
 */
package oracle.dbtools.restsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonValue;

import org.junit.Test;

import host.TestHost;

/** POST /_/sql through the host stand-in, as a client sends it. */
public class SQLServletTest {
  private static final String SQL = "application/sql";
  private static final String JSON = "application/json";

  private static JsonArray items(TestHost.Reply reply) {
    assertEquals(reply.body, 200, reply.status);
    return reply.json().getJsonArray("items");
  }

  private static List<String> column(JsonObject item, String name) {
    List<String> values = new ArrayList<String>();
    for (JsonValue row : item.getJsonObject("resultSet").getJsonArray("items")) {
      // toString gives JSON text, so a string keeps its quotes: Ann becomes "Ann", and the list
      // prints as ["Ann", "Bob"].
      values.add(row.asJsonObject().get(name).toString());
    }
    return values;
  }

  private static JsonObject page(TestHost host, int limit, int offset) throws Exception {
    // The ORDER BY keeps pages stable, so each offset picks the same rows.
    return items(host.post("/_/sql", JSON, "{\"statementText\":\"SELECT id FROM p ORDER BY id\",\"limit\":" + limit + ",\"offset\":" + offset + "}"))
        .getJsonObject(0).getJsonObject("resultSet");
  }

  @Test
  public void scriptOfSeveralStatements() throws Exception {
    try (TestHost host = TestHost.start()) {
      JsonArray items = items(host.post("/_/sql", SQL,
          "CREATE TABLE emp (id NUMBER, name VARCHAR2(20));\nINSERT INTO emp VALUES (1, 'Ann');\nINSERT INTO emp VALUES (2, 'Bob');\nSELECT * FROM emp ORDER BY id;\n"));
      assertEquals(4, items.size());
      String[] types = { "ddl", "dml", "dml", "query" };
      // result is 0 for the create and the select, and each insert counts its one row.
      int[] results = { 0, 1, 1, 0 };
      for (int i = 0; i < 4; i++) {
        // statementId counts from 1 in script order.
        assertEquals(i + 1, items.getJsonObject(i).getInt("statementId"));
        assertEquals(types[i], items.getJsonObject(i).getString("statementType"));
        assertEquals(results[i], items.getJsonObject(i).getInt("result"));
      }
      assertEquals("[\"1 row inserted.\\n\"]", items.getJsonObject(1).getJsonArray("response").toString());
      assertEquals("[\"Ann\", \"Bob\"]", column(items.getJsonObject(3), "name").toString());
    }
  }

  @Test
  public void jsonQueryWithLimit() throws Exception {
    try (TestHost host = TestHost.start()) {
      items(host.post("/_/sql", SQL, "CREATE TABLE p (id NUMBER);\nINSERT INTO p VALUES (1);\nINSERT INTO p VALUES (2);\nINSERT INTO p VALUES (3);"));
      JsonObject resultSet = items(host.post("/_/sql", JSON, "{\"statementText\":\"SELECT id FROM p ORDER BY id\",\"limit\":2}")).getJsonObject(0).getJsonObject("resultSet");
      assertEquals("[{\"id\":1},{\"id\":2}]", resultSet.getJsonArray("items").toString());
      // Three rows and a limit of 2 leave one row unsent, so hasMore is true.
      assertTrue(resultSet.getBoolean("hasMore"));
    }
  }

  @Test
  public void harmlessErrors() throws Exception {
    try (TestHost host = TestHost.start()) {
      JsonArray items = items(host.post("/_/sql", SQL, "CREATE TABLE e (id NUMBER);\nSELEC * FROM e;\nINSERT INTO e VALUES (7);\nSELECT id FROM e;"));
      assertEquals(4, items.size());
      // The misspelled SELEC on the script's second line fails alone: its item carries errorCode
      // and errorLine while the later statements still run.
      assertEquals(42001, items.getJsonObject(1).getInt("errorCode"));
      assertEquals(2, items.getJsonObject(1).getInt("errorLine"));
      assertFalse(items.getJsonObject(2).containsKey("errorCode"));
      assertEquals("[7]", column(items.getJsonObject(3), "id").toString());
      assertEquals(401, host.send("POST", "/_/sql", SQL, "SELECT 1 FROM dual", TestHost.USER, "wrong").status);
      assertEquals(415, host.post("/_/sql", "text/plain", "SELECT 1 FROM dual").status);
    }
  }

  @Test
  public void splitsAndClassifiesStatements() throws Exception {
    try (TestHost host = TestHost.start()) {
      // The script mixes a comment line, a ';' inside quotes, a PROMPT, a PL/SQL block and an
      // insert each ended by '/', and a COMMIT.
      JsonArray items = items(host.post("/_/sql", SQL, "-- setup\nCREATE TABLE s (x NUMBER);\nSELECT 'a;b' AS v FROM dual;\nPROMPT hello there\n"
          + "BEGIN\n  NULL;\nEND;\n/\nINSERT INTO s\nVALUES (1)\n/\nCOMMIT;"));
      String[] types = { "ddl", "query", "sqlplus", "plsql", "dml", "other" };
      int[][] lines = { { 2, 2 }, { 3, 3 }, { 4, 4 }, { 5, 7 }, { 9, 10 }, { 12, 12 } };
      assertEquals(types.length, items.size());
      for (int i = 0; i < types.length; i++) {
        JsonObject item = items.getJsonObject(i);
        assertEquals(types[i], item.getString("statementType"));
        assertEquals(lines[i][0], item.getJsonObject("statementPos").getInt("startLine"));
        assertEquals(lines[i][1], item.getJsonObject("statementPos").getInt("endLine"));
      }
      // The ';' inside the quoted literal did not split the statement.
      assertEquals("[\"a;b\"]", column(items.getJsonObject(1), "v").toString());
      assertEquals("[\"hello there\\n\"]", items.getJsonObject(2).getJsonArray("response").toString());
      // The block's text ends at END; and leaves out the closing '/'.
      assertEquals("BEGIN\n  NULL;\nEND;", items.getJsonObject(3).getString("statementText"));
      assertEquals(1, items.getJsonObject(4).getInt("result"));
    }
  }

  @Test
  public void pagesKeepTheirBounds() throws Exception {
    try (TestHost host = TestHost.start()) {
      items(host.post("/_/sql", SQL, "CREATE TABLE p AS SELECT X AS id FROM SYSTEM_RANGE(1, 5);"));
      // Pairs of limit and offset over ids 1 to 5: offset 4 leaves only 5, and limit 4 from offset
      // 1 takes exactly the last four rows, so hasMore is false there, as it is for limit 5 from
      // 0.
      int[][] asked = { { 2, 0 }, { 2, 4 }, { 5, 0 }, { 4, 1 } };
      String[] rows = { "[{\"id\":1},{\"id\":2}]", "[{\"id\":5}]", "[{\"id\":1},{\"id\":2},{\"id\":3},{\"id\":4},{\"id\":5}]", "[{\"id\":2},{\"id\":3},{\"id\":4},{\"id\":5}]" };
      boolean[] more = { true, false, false, false };
      for (int i = 0; i < asked.length; i++) {
        JsonObject resultSet = page(host, asked[i][0], asked[i][1]);
        assertEquals(rows[i], resultSet.getJsonArray("items").toString());
        assertEquals(more[i], resultSet.getBoolean("hasMore"));
      }
    }
  }

  @Test
  public void disabledServiceAnswers503() throws Exception {
    // The second request, with a wrong password, still gets 503 rather than 401.
    try (TestHost host = TestHost.start("restEnabledSql.active=false")) {
      assertEquals(503, host.post("/_/sql", SQL, "SELECT 1 FROM dual").status);
      assertEquals(503, host.send("POST", "/_/sql", SQL, "SELECT 1 FROM dual", TestHost.USER, "wrong").status);
    }
  }

  @Test
  public void onlyTheSchemaUserLogsIn() throws Exception {
    try (TestHost host = TestHost.start()) {
      items(host.post("/_/sql", SQL, "CREATE USER other PASSWORD 'pw';"));
      assertEquals(401, host.send("POST", "/_/sql", SQL, "SELECT 1 FROM dual", "OTHER", "pw").status);
      // Lowercase demo is refused although the user is DEMO, so the user name must match in case.
      assertEquals(401, host.send("POST", "/_/sql", SQL, "SELECT 1 FROM dual", "demo", TestHost.PASSWORD).status);
      assertEquals(401, host.send("POST", "/_/sql", SQL, "SELECT 1 FROM dual", null, null).status);
      assertEquals(200, host.post("/_/sql", SQL, "SELECT 1 FROM dual").status);
    }
  }
}
