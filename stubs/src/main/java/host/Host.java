/* Stand-in for outside code that can't be had here: the program that loads the plug-in. It reads the settings, creates the
   @Provides classes through their @Inject constructors, serves each servlet at its @Dispatches path over Jetty on 127.0.0.1
   and asks the plug-in's authenticators to log in the users that @RequiresPrivilege asks for. */
package host;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.domain.IdentityDomainCallback;
import oracle.dbtools.common.config.db.DatabaseURLs;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.http.servlet.ImmutableHttpServletRequest;
import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Accepts;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.Hyperlinks;
import oracle.dbtools.rest.resource.ResourceIdentifiers;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.ResultSets;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * Settings: restEnabledSql.active, db.url, db.username, db.password (each request gets a connection of
 * its own) and http.port (0 takes a free port).
 */
public final class Host {
  private final Server server;

  private Host(Server server) {
    this.server = server;
  }

  /** Serves the plug-in with the settings file named by the argument, else with the shipped settings.properties. */
  public static void main(String[] args) throws Exception {
    Host host = start(settings(args.length > 0 ? args[0] : null));
    System.out.println("Serving on http://127.0.0.1:" + host.port());
    host.server.join();
  }

  /** The settings in the file at path, or those of settings.properties on the class path when path is null. */
  public static Properties settings(String path) throws IOException {
    Properties settings = new Properties();
    try (InputStream in = path != null ? new FileInputStream(path) : Host.class.getClassLoader().getResourceAsStream("settings.properties")) {
      settings.load(in);
    }
    return settings;
  }

  public static Host start(Properties settings) throws Exception {
    Configuration conf = new Configuration(settings);
    HostStatements statements = new HostStatements();
    Map<Class<?>, Object> held = new HashMap<Class<?>, Object>();
    held.put(Log.class, new Log(Logger.getLogger("plugin")));
    held.put(Configuration.class, conf);
    held.put(Statements.class, statements);
    held.put(JDBCStatements.class, statements);
    held.put(JDBCPagination.class, new HostPagination());
    held.put(JDBCCollectionResources.class, new HostResources());
    held.put(JSONObjects.class, new HostJson());
    held.put(JSONStreams.class, new JSONStreamsProvider());
    held.put(RoleBasedPrincipals.class, new HostPrincipals());
    held.put(DatabaseURLs.class, (DatabaseURLs) c -> c.get("db.url", null));
    // services of which the plug-in calls nothing
    held.put(ExecutionTimers.class, new ExecutionTimers() { });
    held.put(ResourceModulePatterns.class, new ResourceModulePatterns() { });
    held.put(ResourceIdentifiers.class, new ResourceIdentifiers() { });
    held.put(ResultSets.class, new ResultSets() { });
    held.put(Hyperlinks.class, new Hyperlinks() { });
    held.put(PathTemplates.class, new PathTemplates() { });

    List<Class<?>> provided = provided();
    List<Class<?>> authenticators = new ArrayList<Class<?>>();
    for (Class<?> type : provided) {
      if (Authenticator.class.isAssignableFrom(type)) {
        authenticators.add(type);
      }
    }
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    connector.setPort(Integer.parseInt(conf.get("http.port", "0")));
    server.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    for (Class<?> type : provided) {
      if (HttpServlet.class.isAssignableFrom(type) && type.isAnnotationPresent(Dispatches.class)) {
        for (PathTemplate path : type.getAnnotation(Dispatches.class).value()) {
          context.addServlet(new ServletHolder(new Mount(type, held, authenticators)), path.value());
        }
      }
    }
    for (Map.Entry<String, Map<Class<?>, Object>> resource : GeneratedResource.mounts(settings, provided, held).entrySet()) {
      context.addServlet(new ServletHolder(new Mount(GeneratedResource.class, resource.getValue(), authenticators)), resource.getKey());
    }
    server.setHandler(context);
    server.start();
    return new Host(server);
  }

  public int port() {
    return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  public void stop() throws Exception {
    server.stop();
  }

  /** The classes marked @Provides under the package oracle on the class path. */
  private static List<Class<?>> provided() throws Exception {
    ClassLoader loader = Host.class.getClassLoader();
    List<Class<?>> found = new ArrayList<Class<?>>();
    for (URL root : Collections.list(loader.getResources("oracle"))) {
      List<String> names = new ArrayList<String>();
      if (root.getProtocol().equals("jar")) {
        URLConnection c = root.openConnection();
        c.setUseCaches(false);
        try (JarFile jar = ((JarURLConnection) c).getJarFile()) {
          jar.stream().forEach(e -> names.add(e.getName()));
        }
      } else {
        Path dir = Paths.get(root.toURI()).getParent();
        try (Stream<Path> files = Files.walk(dir.resolve("oracle"))) {
          files.forEach(p -> names.add(dir.relativize(p).toString().replace('\\', '/')));
        }
      }
      for (String name : names) {
        if (name.endsWith(".class")) {
          try {
            Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
            if (type.isAnnotationPresent(Provides.class)) {
              found.add(type);
            }
          } catch (LinkageError e) {
            // a class that doesn't load provides nothing
          }
        }
      }
    }
    return found;
  }

  /** An object of the type: one held, else one made through the type's @Inject constructor and then held. */
  static Object create(Class<?> type, Map<Class<?>, Object> held) throws ReflectiveOperationException {
    Object made = held.get(type);
    if (made == null) {
      Constructor<?> k = Arrays.stream(type.getDeclaredConstructors()).filter(c -> c.isAnnotationPresent(Inject.class)).findFirst()
          .orElseThrow(() -> new InstantiationException("nothing provides " + type.getName()));
      k.setAccessible(true);
      Object[] args = new Object[k.getParameterCount()];
      for (int i = 0; i < args.length; i++) {
        args[i] = create(k.getParameterTypes()[i], held);
      }
      made = k.newInstance(args);
      held.put(type, made);
    }
    return made;
  }

  /** A servlet of the plug-in, made afresh for each request with the request's connection. */
  private static final class Mount extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private final Class<?> type;
    private final Map<Class<?>, Object> held;
    private final List<Class<?>> authenticators;

    Mount(Class<?> type, Map<Class<?>, Object> held, List<Class<?>> authenticators) {
      this.type = type;
      this.held = held;
      this.authenticators = authenticators;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      Accepts accepts = type.getAnnotation(Accepts.class);
      String contentType = req.getContentType();
      if (accepts != null && contentType != null && Arrays.stream(accepts.value()).noneMatch(contentType::startsWith)) {
        resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
        return;
      }
      Configuration conf = (Configuration) held.get(Configuration.class);
      // Each request opens its own JDBC connection through DriverManager and closes it when the
      // request ends, whereas the real server draws its connections from a configured pool.
      try (Connection conn = DriverManager.getConnection(conf.get("db.url", null), conf.get("db.username", null), conf.get("db.password", null))) {
        Map<Class<?>, Object> scope = new HashMap<Class<?>, Object>(held);
        scope.put(Connection.class, conn);
        boolean loggedIn = type.isAnnotationPresent(RequiresPrivilege.class);
        if (loggedIn) {
          logIn(req, scope);
        }
        HttpServlet servlet = (HttpServlet) create(type, scope);
        BothResponse both = new BothResponse(resp);
        servlet.service(new GuardedRequest(req, scope, loggedIn), both);
        if (both.writer != null) {
          both.writer.flush();
        }
      } catch (ServiceUnavailableException e) {
        resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, e.getMessage());
      } catch (Unauthorized e) {
        resp.setHeader("WWW-Authenticate", "Basic realm=\"plugin\"");
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      } catch (InvocationTargetException e) {
        throw new ServletException(e.getCause());
      } catch (ReflectiveOperationException | SQLException e) {
        throw new ServletException(e);
      }
    }

    /** Returns when an authenticator finds the request's Basic credentials valid, else throws Unauthorized. */
    private void logIn(HttpServletRequest req, Map<Class<?>, Object> scope) throws ReflectiveOperationException {
      // Only HTTP Basic credentials are tried here. The real server also accepts other schemes,
      // such as OAuth bearer tokens, so a request that carries only those is refused with 401 in
      // this stub.
      String header = req.getHeader("Authorization");
      if (header != null && header.startsWith("Basic ")) {
        String[] user = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        for (Class<?> type : authenticators) {
          Authenticator a = (Authenticator) create(type, scope);
          if (user.length == 2 && a.authenticate(callbacks -> {
            for (Callback cb : callbacks) {
              if (cb instanceof NameCallback) {
                ((NameCallback) cb).setName(user[0]);
              } else if (cb instanceof PasswordCallback) {
                ((PasswordCallback) cb).setPassword(user[1].toCharArray());
              } else if (!(cb instanceof IdentityDomainCallback)) {
                throw new UnsupportedCallbackException(cb);
              }
            }
          }).principal() != null) {
            return;
          }
        }
      }
      throw new Unauthorized();
    }

    /**
     * The request as the plug-in expects it. A method marked @RequiresPrivilege is guarded where
     * HttpServlet dispatches to it, at its call of getMethod(), so what the servlet's own service()
     * refuses first is refused without a log-in.
     */
    private final class GuardedRequest extends ImmutableHttpServletRequest {
      private final Map<Class<?>, Object> scope;
      private boolean loggedIn;

      GuardedRequest(HttpServletRequest request, Map<Class<?>, Object> scope, boolean loggedIn) {
        super(request);
        this.scope = scope;
        this.loggedIn = loggedIn;
      }

      @Override
      public String getMethod() {
        String method = super.getMethod();
        if (!loggedIn && guarded("do" + method.charAt(0) + method.substring(1).toLowerCase())) {
          try {
            logIn(this, scope);
          } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
          }
          loggedIn = true;
        }
        return method;
      }
    }

    private boolean guarded(String name) {
      for (Class<?> k = type; k != HttpServlet.class; k = k.getSuperclass()) {
        for (Method m : k.getDeclaredMethods()) {
          if (m.getName().equals(name) && m.getParameterCount() == 2) {
            return m.isAnnotationPresent(RequiresPrivilege.class);
          }
        }
      }
      return false;
    }
  }

  /** A response on which getWriter() and getOutputStream() may both be used: the writer writes UTF-8 to the stream. */
  private static final class BothResponse extends HttpServletResponseWrapper {
    private PrintWriter writer;

    BothResponse(HttpServletResponse response) {
      super(response);
    }

    @Override
    public PrintWriter getWriter() throws IOException {
      if (writer == null) {
        writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), StandardCharsets.UTF_8));
      }
      return writer;
    }
  }

  private static final class Unauthorized extends RuntimeException {
    private static final long serialVersionUID = 1L;
  }
}
