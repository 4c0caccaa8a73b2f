/*
 * Drives the query, bulk insert, bulk delete, truncate and index actions of a collection over
 * HTTP, borrowing the embedded server and the call helper of RestServiceTest. Each test first
 * creates its own collection with PUT, fills it by a bulk insert, and then compares the sorted
 * names a filter returns, so the order in which the service lists items never matters. The filter
 * cases show which operators and path forms the service accepts and which bodies it refuses with
 * 400.
 */
package oracle.json.web;

import static oracle.json.web.RestServiceTest.call;
import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import javax.json.JsonArray;
import javax.json.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oracle.json.web.RestServiceTest.Reply;

/** Queries by example, bulk insert and delete, truncate and indexes, through RestServiceTest's server. */
public class QueryServiceTest {

    /**
     * Four people; Dee has no address, so city filters never match her, and age filters decide her
     * only by her value 30.
     */
    private static final String PEOPLE = "[{\"name\":\"Ann\",\"age\":35,\"address\":{\"city\":\"Oslo\"}},"
        + "{\"name\":\"Bob\",\"age\":28,\"address\":{\"city\":\"Rome\"}},"
        + "{\"name\":\"Cid\",\"age\":42,\"address\":{\"city\":\"Oslo\"}},{\"name\":\"Dee\",\"age\":30}]";

    /**
     * Starts RestServiceTest's server, which also sets the base URL the shared call helper uses.
     */
    @BeforeClass
    public static void start() throws Exception {
        RestServiceTest.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServiceTest.stop();
    }

    private static Reply query(String coll, String filter) throws Exception {
        return call("POST", coll + "?action=query", filter);
    }

    /** The names of the documents a query gave, in order. */
    private static String names(Reply r) {
        // The body is the failure message, so a wrong status shows the error JSON the service
        // sent.
        assertEquals(r.body, 200, r.status);
        return r.json().getJsonArray("items").stream()
            .map(v -> ((JsonObject) v).getJsonObject("value").getString("name")).sorted()
            .collect(Collectors.joining(","));
    }

    private static int count(String coll) throws Exception {
        return call("GET", coll, null).json().getInt("count");
    }

    @Test
    public void bulkInsertAndQuery() throws Exception {
        call("PUT", "q-jobs", null);
        Reply ins = call("POST", "q-jobs?action=insert", PEOPLE);
        assertEquals(200, ins.status);
        assertEquals(4, ins.json().getInt("count"));

        // The comparison is strict: Ann at 35 and Cid at 42 match, Dee at exactly 30 does not.
        Reply over30 = query("q-jobs", "{\"age\":{\"$gt\":30}}");
        assertEquals("Ann,Cid", names(over30));
        assertEquals(2, over30.json().getInt("count"));
        // As a query parameter the filter must be URL-encoded, since it holds braces, quotes and a
        // colon.
        String q = URLEncoder.encode("{\"address.city\":\"Rome\"}", StandardCharsets.UTF_8);
        assertEquals("Bob", names(call("GET", "q-jobs?q=" + q, null)));

        // Relies on the insert reply listing ids in input order, so items 1 and 3 are Bob and Dee;
        // a JSON array of keys as the query body then selects just those documents.
        JsonArray items = ins.json().getJsonArray("items");
        String keys = "[\"" + items.getJsonObject(1).getString("id") + "\",\""
            + items.getJsonObject(3).getString("id") + "\"]";
        assertEquals("Bob,Dee", names(query("q-jobs", keys)));
    }

    @Test
    public void deleteTruncateIndex() throws Exception {
        call("PUT", "q-del", null);
        call("POST", "q-del?action=insert", PEOPLE);
        // Deletes Ann and Cid, the two in Oslo; the empty filter then matches everything left.
        Reply del = call("POST", "q-del?action=delete", "{\"address.city\":\"Oslo\"}");
        assertEquals(2, del.json().getInt("count"));
        assertEquals("Bob,Dee", names(query("q-del", "{}")));

        String index = "{\"name\":\"ageIndex\",\"fields\":[\"age\"]}";
        assertEquals(200, call("POST", "q-del?action=index", index).status);
        // A second index under a taken name, and dropping one already dropped, are each refused
        // with 400.
        assertEquals(400, call("POST", "q-del?action=index", index).status);      // the name is taken
        assertEquals(200, call("POST", "q-del?action=unindex", "{\"name\":\"ageIndex\"}").status);
        assertEquals(400, call("POST", "q-del?action=unindex", "{\"name\":\"ageIndex\"}").status);

        assertEquals(200, call("POST", "q-del?action=truncate", null).status);
        assertEquals(0, count("q-del"));
        // Truncate empties the collection but keeps it, so its metadata is still served.
        assertEquals(200, call("OPTIONS", "q-del", null).status);
    }

    @Test
    public void harmlessErrors() throws Exception {
        call("PUT", "q-err", null);
        Reply bad = query("q-err", "age > 30");
        assertEquals(400, bad.status);
        assertEquals("Invalid query specification", bad.json().getString("detail"));

        // The second element is not valid JSON; the count of 0 shows the first element was not
        // stored either.
        assertEquals(400, call("POST", "q-err?action=insert", "[{\"name\":\"Eve\"},{\"name\":}]").status);
        assertEquals(0, count("q-err"));
    }

    /** The store refuses the third element after taking two: none stays. */
    @Test
    public void bulkInsertAllOrNothing() throws Exception {
        call("PUT", "q-bulk", null);
        call("POST", "q-bulk?action=insert", "[{\"name\":\"Ann\"}]");
        Reply r = call("POST", "q-bulk?action=insert", "[{\"name\":\"Bob\"},{\"name\":\"Cid\"},7]");
        assertEquals(400, r.status);
        assertEquals("The document is not a JSON object", r.json().getString("detail"));
        // A lone object instead of an array is refused too, and only the Ann of the first insert
        // remains.
        assertEquals(400, call("POST", "q-bulk?action=insert", "{\"name\":\"Bob\"}").status);
        assertEquals("Ann", names(query("q-bulk", "{}")));
    }

    @Test
    public void filterRules() throws Exception {
        call("PUT", "q-rules", null);
        call("POST", "q-rules?action=insert", "[{\"name\":\"A\",\"age\":25,\"city\":{\"name\":\"Oslo\"}},"
            + "{\"name\":\"B\",\"age\":30,\"city\":{\"name\":\"Rome\"}},"
            + "{\"name\":\"C\",\"age\":35,\"city\":{\"name\":\"Oslo\"},\"tag\":\"x\"}]");
        // Each row is a filter and the sorted names it should give, an empty string meaning no
        // match: 30.0 equals 30, strings compare by order so Rome is after P, the string "30"
        // matches no number, a path through a scalar matches nothing, and two operators on one
        // field must both hold.
        String[][] cases = {
            { "{\"age\":30.0}", "B" },
            { "{\"age\":{\"$eq\":30}}", "B" },
            { "{\"age\":{\"$ne\":30}}", "A,C" },
            { "{\"age\":{\"$gt\":30}}", "C" },
            { "{\"age\":{\"$gte\":30}}", "B,C" },
            { "{\"age\":{\"$lt\":30}}", "A" },
            { "{\"age\":{\"$lte\":30}}", "A,B" },
            { "{\"age\":{\"$in\":[25,35,99]}}", "A,C" },
            { "{\"city.name\":\"Oslo\"}", "A,C" },
            { "{\"city.name\":{\"$gt\":\"P\"}}", "B" },
            { "{\"city\":{\"name\":\"Rome\"}}", "B" },
            { "{\"$and\":[{\"city.name\":\"Oslo\"},{\"age\":{\"$gt\":30}}]}", "C" },
            { "{\"$or\":[{\"age\":25},{\"tag\":\"x\"}]}", "A,C" },
            { "{\"name\":\"A\",\"age\":30}", "" },
            { "{\"age\":{\"$gt\":30,\"$lt\":35}}", "" },
            { "{\"age\":{\"$gt\":\"30\"}}", "" },
            { "{\"city.name.x\":\"Oslo\"}", "" },
        };
        for (String[] c : cases)
            assertEquals(c[0], c[1], names(query("q-rules", c[0])));
        // An unknown operator, an $or whose value is an object instead of an array, and $nor each
        // give 400.
        for (String bad : new String[] { "{\"age\":{\"$regex\":\"3\"}}", "{\"$or\":{\"age\":25}}", "{\"$nor\":[]}" })
            assertEquals(bad, 400, query("q-rules", bad).status);
    }
}
