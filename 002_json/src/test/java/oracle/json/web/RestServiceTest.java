/*
 * Exercises the REST service end to end over real HTTP: an embedded Jetty serves the webapp on a
 * free local port, and each test sends requests through the call helper and checks status, headers
 * and JSON body. The server, webapp and base URL are static and shared, also with
 * QueryServiceTest, which starts and stops the same server; each test uses its own collection
 * names so tests do not see each other's documents. Tests that flip the tracerest system property,
 * the row maximum or the base URL restore them in finally blocks.
 */
package oracle.json.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oracle.json.common.Configuration;
import oracle.json.common.SharedServices;

/**
 * The jobs of the service through RestServlet, deployed from the webapp's WEB-INF/web.xml in an
 * embedded Jetty on 127.0.0.1. The pool's user (web.xml) is DEMO.
 */
public class RestServiceTest {

    private static Server server;
    private static WebAppContext webapp;
    /**
     * Ends in the account step /demo/; errors() swaps it for another account for one request and
     * then puts it back.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server();
        ServerConnector conn = new ServerConnector(server);
        conn.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, read back after start to build the base URL.
        conn.setPort(0);
        server.addConnector(conn);
        webapp = new WebAppContext("src/main/webapp", "/");
        // Parent-first class loading makes the webapp share the test's classes, which is what lets
        // pagingRules cast the context attribute to SharedServices.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        base = "http://127.0.0.1:" + conn.getLocalPort() + "/demo/";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** Status, headers and body of one request. */
    static class Reply {
        int status;
        Map<String, List<String>> headers;
        String body;

        /**
         * First value of a header, or null when the reply lacks it.
         */
        String header(String name) {
            List<String> v = headers.get(name);
            return (v == null) ? null : v.get(0);
        }

        /**
         * Throws if the body is empty or not a JSON object, so call it only on replies that carry
         * one.
         */
        JsonObject json() {
            return Json.createReader(new StringReader(body)).readObject();
        }
    }

    /**
     * The trailing strings are name, value pairs; an odd count would index past the array. A JSON
     * body is sent as application/json unless the pairs already set a Content-Type.
     */
    static Reply call(String method, String path, String json, String... header) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        for (int i = 0; i < header.length; i += 2)
            c.setRequestProperty(header[i], header[i + 1]);
        if (json != null) {
            c.setDoOutput(true);
            if (c.getRequestProperty("Content-Type") == null)
                c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        Reply r = new Reply();
        r.status = c.getResponseCode();
        r.headers = c.getHeaderFields();
        // HttpURLConnection throws from getInputStream for statuses of 400 and up, so the error
        // stream is read instead; it may be null, which gives an empty body.
        InputStream in = (r.status < 400) ? c.getInputStream() : c.getErrorStream();
        r.body = (in == null) ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return r;
    }

    /**
     * A single-document POST must answer 201; the new key is the id of the first item.
     */
    private static String insert(String coll, String json) throws Exception {
        Reply r = call("POST", coll, json);
        assertEquals(201, r.status);
        return r.json().getJsonArray("items").getJsonObject(0).getString("id");
    }

    @Test
    public void collections() throws Exception {
        // Creating gives 201 and repeating the PUT gives 200, so setup PUTs elsewhere can ignore
        // their status.
        assertEquals(201, call("PUT", "rs-c1", null).status);
        assertEquals(201, call("PUT", "rs-c2", "{\"clientKeys\":true}").status);
        assertEquals(200, call("PUT", "rs-c1", null).status);   // already there

        String list = call("GET", "", null).body;
        assertTrue(list.contains("\"name\":\"rs-c1\"") && list.contains("\"name\":\"rs-c2\""));

        Reply meta = call("OPTIONS", "rs-c2", null);
        assertEquals(200, meta.status);
        assertTrue(meta.json().getBoolean("clientKeys"));
        // All six methods are allowed on a collection.
        assertEquals("GET,HEAD,POST,PUT,DELETE,OPTIONS", meta.header("Allow"));

        assertEquals(200, call("DELETE", "rs-c2", null).status);
        assertFalse(call("GET", "", null).body.contains("\"name\":\"rs-c2\""));
        // Once dropped, the collection's metadata is gone too; an unknown metadata field is
        // refused with 400.
        assertEquals(404, call("OPTIONS", "rs-c2", null).status);
        assertEquals(400, call("PUT", "rs-c3", "{\"nokey\":true}").status);
    }

    @Test
    public void documents() throws Exception {
        call("PUT", "rs-d1", null);
        String key = insert("rs-d1", "{\"name\":\"Ann\"}");
        insert("rs-d1", "{\"name\":\"Bob\"}");

        Reply got = call("GET", "rs-d1/" + key, null);
        assertEquals(200, got.status);
        assertEquals("{\"name\":\"Ann\"}", got.body);
        String etag = got.header("ETag");
        assertNotNull(etag);
        assertNotNull(got.header("Last-Modified"));
        // The current ETag in If-None-Match gives 304 with no body.
        assertEquals(304, call("GET", "rs-d1/" + key, null, "If-None-Match", etag).status);

        // A replace under the current ETag succeeds and yields a new ETag, which a fresh GET then
        // reports.
        Reply put = call("PUT", "rs-d1/" + key, "{\"name\":\"Ann\",\"age\":30}", "If-Match", etag);
        assertEquals(200, put.status);
        assertNotEquals(etag, put.header("ETag"));
        assertEquals(put.header("ETag"), call("GET", "rs-d1/" + key, null).header("ETag"));
        // HttpURLConnection refuses PATCH as a method name, so this one request goes through
        // HttpClient.
        HttpRequest patch = HttpRequest.newBuilder(URI.create(base + "rs-d1/" + key)).header("Content-Type", "application/json")
            .method("PATCH", HttpRequest.BodyPublishers.ofString("{\"name\":\"Pat\"}")).build();
        assertEquals(200, HttpClient.newHttpClient().send(patch, HttpResponse.BodyHandlers.ofString()).statusCode());
        // The age field is gone: the patch body became the whole document.
        assertEquals("{\"name\":\"Pat\"}", call("GET", "rs-d1/" + key, null).body);

        assertEquals(200, call("DELETE", "rs-d1/" + key, null).status);
        assertEquals(404, call("GET", "rs-d1/" + key, null).status);
        // Only Bob is left after the delete.
        assertEquals(1, call("GET", "rs-d1", null).json().getInt("count"));
    }

    /** Replace and delete are done only when If-Match names the current version. */
    @Test
    public void versionChecks() throws Exception {
        call("PUT", "rs-v1", null);
        String key = insert("rs-v1", "{\"a\":1}");
        String old = call("GET", "rs-v1/" + key, null).header("ETag");
        // A PUT without If-Match is not checked and returns the new version's ETag, which makes
        // old stale.
        String now = call("PUT", "rs-v1/" + key, "{\"a\":2}").header("ETag");

        // The stale tag fails both replace and delete with 412, and the content stays at a equal
        // to 2.
        assertEquals(412, call("PUT", "rs-v1/" + key, "{\"a\":3}", "If-Match", old).status);
        assertEquals(412, call("DELETE", "rs-v1/" + key, null, "If-Match", old).status);
        assertEquals("{\"a\":2}", call("GET", "rs-v1/" + key, null).body);
        // Replacing a key that does not exist gives 404 rather than creating it, and a body that
        // is not an object gives 400.
        assertEquals(404, call("PUT", "rs-v1/NOSUCHKEY", "{\"a\":3}").status);
        assertEquals(400, call("POST", "rs-v1", "[1,2]").status);   // not a JSON object
        assertEquals(200, call("DELETE", "rs-v1/" + key, null, "If-Match", now).status);
    }

    /** A byte range of a non-JSON document gives those bytes and a Content-Range naming them; no Range, no Content-Range. */
    @Test
    public void ranges() throws Exception {
        // heterogeneous lets the collection hold non-JSON content, and clientKeys lets the test
        // choose the keys t1 and t2.
        call("PUT", "rs-r1", "{\"heterogeneous\":true,\"clientKeys\":true}");
        assertEquals(200, call("PUT", "rs-r1/t1", "hello world", "Content-Type", "text/plain").status);
        assertNull(call("GET", "rs-r1/t1", null).header("Content-Range"));
        // The range is inclusive: bytes 2 to 5 of the 11-byte hello world are l, l, o and a space.
        Reply part = call("GET", "rs-r1/t1", null, "Range", "bytes=2-5");
        assertEquals("llo ", part.body);
        assertEquals("bytes 2-5/11", part.header("Content-Range"));

        // A multipart upload (taken with tracing on) whose file part has no type gets the type of its file name
        String form = "--b\r\nContent-Disposition: form-data; name=\"body\"; filename=\"t.txt\"\r\n\r\nhi\r\n--b--\r\n";
        // The property is read in the same JVM as the server, and is cleared in finally so later
        // tests run without tracing.
        System.setProperty("tracerest", "true");
        try {
            assertEquals(200, call("PUT", "rs-r1/t2", form, "Content-Type", "multipart/form-data; boundary=b").status);
        } finally {
            System.clearProperty("tracerest");
        }
        // The file part had no type, so the stored type comes from the .txt name; startsWith
        // allows a charset parameter after it.
        assertTrue(call("GET", "rs-r1/t2", null).header("Content-Type").startsWith("text/plain"));
    }

    @Test
    public void listing() throws Exception {
        call("PUT", "rs-p1", null);
        for (int i = 0; i < 5; ++i)
            insert("rs-p1", "{\"n\":" + i + "}");

        // With five documents, offset 2 and limit 2 return items 2 and 3; hasMore is true, and the
        // next link moves the offset on by the limit to 4.
        JsonObject page = call("GET", "rs-p1?limit=2&offset=2", null).json();
        assertEquals(2, page.getInt("count"));
        assertTrue(page.getBoolean("hasMore"));
        assertEquals(2, page.getInt("offset"));
        String links = page.getJsonArray("links").toString();
        assertTrue(links.contains("\"first\"") && links.contains("rs-p1?offset=0&limit=2"));
        assertTrue(links.contains("\"next\"") && links.contains("rs-p1?offset=4&limit=2"));

        // The last page holds only the fifth document and reports no more.
        JsonObject last = call("GET", "rs-p1?limit=2&offset=4", null).json();
        assertEquals(1, last.getInt("count"));
        assertFalse(last.getBoolean("hasMore"));

        call("PUT", "rs-p3", "{\"clientKeys\":true}");
        // The key a b is sent escaped, and the listing escapes it again in the document's link.
        call("PUT", "rs-p3/a%20b", "{}");
        assertTrue(call("GET", "rs-p3", null).body.contains("/rs-p3/a%20b\""));
    }

    /** Limits: the sentinel row, the server's maximum, bad values, and keyed paging after a key. */
    @Test
    public void pagingRules() throws Exception {
        call("PUT", "rs-p2", null);
        for (int i = 0; i < 3; ++i)
            insert("rs-p2", "{\"n\":" + i + "}");

        // Exactly three documents under limit 3 must not report more, so filling the limit exactly
        // is not taken as more.
        assertFalse(call("GET", "rs-p2?limit=3", null).json().getBoolean("hasMore"));
        // A zero limit, a negative offset, and an offset together with fromID are each refused.
        assertEquals(400, call("GET", "rs-p2?limit=0", null).status);
        assertEquals(400, call("GET", "rs-p2?offset=-1", null).status);
        assertEquals(400, call("GET", "rs-p2?offset=1&fromID=A", null).status);

        JsonObject all = call("GET", "rs-p2?fields=id", null).json();
        String first = all.getJsonArray("items").getJsonObject(0).getString("id");
        // fromID starts after the given key and excludes it, so two of the three remain.
        JsonObject after = call("GET", "rs-p2?fields=id&fromID=" + first, null).json();
        assertEquals(2, after.getInt("count"));
        assertFalse(after.toString().contains(first));

        // This is the object RestInit created and stored for the webapp, so changing its
        // configuration here takes effect on the next request, as the capped count shows.
        SharedServices svc = (SharedServices) webapp.getServletContext().getAttribute("json:services");
        svc.getConfiguration().setLimitMaxParam("2");
        try {
            // Unlimited is capped at the new maximum of 2, and the third document makes hasMore
            // true.
            JsonObject capped = call("GET", "rs-p2?limit=unlimited", null).json();
            assertEquals(2, capped.getInt("count"));
            assertTrue(capped.getBoolean("hasMore"));
        } finally {
            // Restores the default maximum so later tests see the normal cap.
            svc.getConfiguration().setLimitMaxParam(Integer.toString(Configuration.MAXIMUM_NROWS));
        }
    }

    @Test
    public void errors() throws Exception {
        Reply none = call("GET", "nosuch", null);
        assertEquals(404, none.status);
        assertEquals("Collection nosuch does not exist", none.json().getString("detail"));
        // An unknown charset in the content type is refused with 400.
        assertEquals(400, call("POST", "nosuch", "{}", "Content-Type", "application/json; charset=bogus").status);

        // With extensions on (tracing), a command through GET is refused and drops nothing
        call("PUT", "rs-e1", null);
        System.setProperty("tracerest", "true");
        try {
            // The drop command is refused through GET; the OPTIONS that follows confirms the
            // collection is still there.
            assertEquals(400, call("GET", "rs-e1?action=drop", null).status);
        } finally {
            System.clearProperty("tracerest");
        }
        assertEquals(200, call("OPTIONS", "rs-e1", null).status);

        // The pool logs in as DEMO, so a request for another account fails with 500 naming DEMO;
        // base is restored in finally because the field is shared with later tests.
        base = base.replace("/demo/", "/other/");
        try {
            Reply other = call("GET", "", null);
            assertEquals(500, other.status);
            assertTrue(other.json().getString("detail").contains("DEMO"));
        } finally {
            base = base.replace("/other/", "/demo/");
        }
    }
}
