/*
 * Posts SQL jobs as JSON to /_/sql on one host shared by every test in the class and checks the
 * items answered. Table t starts with ids 1 to 5 named n1 to n5. Tests that add rows delete them
 * again, because the last test counts five rows and JUnit runs the tests in no fixed order.
 */
package oracle.dbtools.restsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.json.JsonArray;
import javax.json.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import host.TestHost;

/** POST /_/sql with binds, batches, calls and the script form, through the host stand-in. */
public class BindJobsTest {
  private static TestHost host;

  @BeforeClass
  public static void start() throws Exception {
    host = TestHost.start();
    // SYSTEM_RANGE(1, 5) yields X from 1 to 5, so the rows are (1, n1) through (5, n5).
    post("{'statementText':'CREATE TABLE t (id NUMBER, name VARCHAR2(9)); INSERT INTO t SELECT X, `n` || X FROM SYSTEM_RANGE(1, 5);'}");
  }

  @AfterClass
  public static void stop() throws Exception {
    host.close();
  }

  /** The items answered to a JSON body written with ' for " and ` for '. */
  private static JsonArray post(String body) throws Exception {
    // The order matters: replacing ` first would turn it into ', and the next replace would then
    // make it a double quote.
    TestHost.Reply reply = host.post("/_/sql", "application/json", body.replace('\'', '"').replace('`', '\''));
    // The body is the failure message, so a bad status shows the server's answer.
    assertEquals(reply.body, 200, reply.status);
    return reply.json().getJsonArray("items");
  }

  private static String rows(JsonObject item) {
    return item.getJsonObject("resultSet").getJsonArray("items").toString();
  }

  @Test
  public void namedAndIndexBinds() throws Exception {
    // id > 3 keeps 4 and 5, and name <> n5 drops 5, leaving the single row 4.
    assertEquals("[{\"id\":4,\"name\":\"n4\"}]", rows(post("{'statementText':'SELECT * FROM t WHERE id > :lo AND name <> :nm',"
        + "'binds':[{'name':'lo','data_type':'NUMBER','value':3},{'name':'nm','data_type':'VARCHAR2','value':'n5'}]}").getJsonObject(0)));
    // The index bind's value is sent as the string 4, yet it compares as a number: only id 5 is
    // above it.
    assertEquals("[{\"id\":5}]", rows(post("{'statementText':'SELECT id FROM t WHERE id > ?','binds':[{'index':1,'data_type':'NUMBER','value':'4'}]}").getJsonObject(0)));
  }

  @Test
  public void batchInsertsEveryRow() throws Exception {
    JsonObject item = post("{'statementText':['INSERT INTO t VALUES (:id, :name)'],'binds':[{'name':'id','data_type':'NUMBER','batch':true,'value':[11,12,13]},"
        + "{'name':'name','data_type':'VARCHAR2','batch':true,'value':['a','b','c']}]}").getJsonObject(0);
    // One update count per batch row, each inserting one row.
    assertEquals("[1,1,1]", item.getJsonArray("result").toString());
    assertEquals("[{\"n\":3}]", rows(post("{'statementText':'SELECT count(*) AS n FROM t WHERE id > 10'}").getJsonObject(0)));
    // Removes rows 11 to 13 so that other tests still see five rows.
    post("{'statementText':'DELETE FROM t WHERE id > 10'}");
  }

  @Test
  public void jdbcCallBindsBatchRowsAndGivesOutValues() throws Exception {
    JsonObject item = post("{'statementText':'UPDATE t SET name = name WHERE id = :id','emulate':'jdbc',"
        + "'binds':[{'name':'id','data_type':'NUMBER','batch':true,'value':[1,9,2]}]}")
        .getJsonObject(0);
    // id 9 is not in t, so its batch row updates nothing and counts 0.
    assertEquals("[1,0,1]", item.getJsonArray("result").toString());
    item = post("{'statementText':'{:r = call abs(:x)}','emulate':'jdbc',"
        + "'binds':[{'name':'r','data_type':'NUMBER','mode':'out'},{'name':'x','data_type':'NUMBER','value':-5}]}")
        .getJsonObject(0);
    // abs(-5) comes back as 5 in the out bind r.
    assertEquals(5, item.getJsonArray("binds").getJsonObject(0).getInt("result"));
    // a call without binds of its own takes the script's variables
    JsonArray items = post("{'script':[{'sqlRequests':[{'statementText':'UPDATE t SET name = name WHERE id = :id','binds':[{'name':'id','data_type':'NUMBER','value':2}]},"
        + "{'statementText':'UPDATE t SET name = name WHERE id = :id','emulate':'jdbc'}]}]}");
    assertEquals(1, items.getJsonObject(1).getInt("result"));
  }

  @Test
  public void scriptFormRunsProcessesInOrder() throws Exception {
    JsonArray items = post("{'script':[{'sqlRequests':[{'statementText':'INSERT INTO t VALUES (20, `x`)'}]},"
        + "{'processType':'one','sqlRequests':[{'statementText':'SELECT count(*) AS n FROM t WHERE id = 20'},{'statementText':'DELETE FROM t WHERE id = 20'}]}]}");
    // Items from both processes form one flat list in order: the insert, the count and the delete.
    assertEquals(3, items.size());
    assertEquals(1, items.getJsonObject(0).getInt("result"));
    assertEquals("[{\"n\":1}]", rows(items.getJsonObject(1)));
    assertEquals(1, items.getJsonObject(2).getInt("result"));
  }

  @Test
  public void valueNotFittingItsTypeFailsOnlyItsStatement() throws Exception {
    JsonArray items = post("{'script':[{'processType':'all','sqlRequests':[{'statementText':'SELECT id FROM t WHERE id > :id',"
        + "'binds':[{'name':'id','data_type':'NUMBER','value':'abc'}]},{'statementText':'SELECT count(*) AS n FROM t'}]}]}");
    assertEquals(22018, items.getJsonObject(0).getInt("errorCode"));
    // The failed item repeats its bind, with the value as it was sent.
    assertEquals("abc", items.getJsonObject(0).getJsonArray("binds").getJsonObject(0).getString("value"));
    assertFalse(items.getJsonObject(1).containsKey("errorCode"));
    // Five rows shows that the second statement still ran after the first failed.
    assertEquals("[{\"n\":5}]", rows(items.getJsonObject(1)));
  }
}
