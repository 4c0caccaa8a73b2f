/*
 * Starts a Host for one test from its shipped settings and talks to it over HttpURLConnection,
 * handing back each answer as a Reply. start forces port 0 and gives db.url an in-memory database
 * name drawn from a shared counter, then lays the caller's settings over these before starting.
 * send builds its URL from the running host's port, and close stops the host, so tests open it in
 * try-with-resources or pair start with close.
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.json.Json;
import javax.json.JsonObject;

/**
 * The host with the shipped settings, started for a test on a free port of 127.0.0.1 with an
 * in-memory database of its own, and a client that sends it requests.
 */
public final class TestHost implements AutoCloseable {
  public static final String USER = "DEMO";
  public static final String PASSWORD = "demo";
  /**
   * Counts started hosts across all tests and threads, so the first host gets database test1 and
   * the next test2.
   */
  private static final AtomicInteger DATABASES = new AtomicInteger();
  private final Host host;

  private TestHost(Host host) {
    this.host = host;
  }

  /** Settings given as "key=value" replace the shipped ones. */
  public static TestHost start(String... settings) throws Exception {
    Properties p = Host.settings(null);
    p.setProperty("http.port", "0");
    // Only the text from mem: up to the next ';' is replaced, so options after the name survive: a
    // url like jdbc:h2:mem:x;MODE=Oracle becomes jdbc:h2:mem:test1;MODE=Oracle.
    p.setProperty("db.url", p.getProperty("db.url").replaceFirst("mem:[^;]*", "mem:test" + DATABASES.incrementAndGet()));
    for (String s : settings) {
      // Splits at the first '=', so a=b=c sets a to b=c; a setting with no '=' throws
      // StringIndexOutOfBoundsException.
      p.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
    }
    return new TestHost(Host.start(p));
  }

  /** A POST with the shipped user's credentials. */
  public Reply post(String path, String contentType, String body) throws IOException {
    return send("POST", path, contentType, body, USER, PASSWORD);
  }

  /** A request; body, content type and user may be null. */
  public Reply send(String method, String path, String contentType, String body, String user, String password) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.port() + path).openConnection();
    c.setRequestMethod(method);
    if (user != null) {
      c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
    }
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", contentType);
      c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
    }
    int status = c.getResponseCode();
    // getInputStream throws for statuses of 400 and up, so those bodies come from the error
    // stream, which may be null and then gives an empty body.
    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
    return new Reply(status, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8), c);
  }

  @Override
  public void close() throws Exception {
    host.stop();
  }

  public static final class Reply {
    public final int status;
    public final String body;
    private final HttpURLConnection connection;

    Reply(int status, String body, HttpURLConnection connection) {
      this.status = status;
      this.body = body;
      this.connection = connection;
    }

    public String header(String name) {
      return connection.getHeaderField(name);
    }

    public JsonObject json() {
      return Json.createReader(new StringReader(body)).readObject();
    }
  }
}
