/* Stand-in for outside code that can't be had here: the loading program's serving of generated resources. It reads each
   resource that the settings define and serves it through the plug-in's generator registered under the resource's name. */
package host;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

/**
 * Settings of a resource r: resource.r.path, resource.r.generator (the @Named name of the generator),
 * resource.r.source (its XML) and resource.r.parameters (name:Java class pairs split by commas).
 * Each request gets the generator made afresh with the request's connection.
 */
final class GeneratedResource extends HttpServlet {
  private static final long serialVersionUID = 1L;
  private final Definition definition;
  private final ResourceGenerator generator;

  @Inject
  GeneratedResource(Definition definition, Connection conn) throws ReflectiveOperationException {
    Map<Class<?>, Object> scope = new HashMap<Class<?>, Object>(definition.held);
    scope.put(Connection.class, conn);
    this.definition = definition;
    this.generator = (ResourceGenerator) Host.create(definition.generator, scope);
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    generator.service(definition, req, resp);
  }

  /** The path of each resource defined in the settings, with the objects held for its mount, its definition among them. */
  static Map<String, Map<Class<?>, Object>> mounts(Properties settings, List<Class<?>> provided, Map<Class<?>, Object> held) throws ClassNotFoundException {
    Map<String, Map<Class<?>, Object>> mounts = new HashMap<String, Map<Class<?>, Object>>();
    for (String key : settings.stringPropertyNames()) {
      if (key.startsWith("resource.") && key.endsWith(".path")) {
        Map<Class<?>, Object> mount = new HashMap<Class<?>, Object>(held);
        mount.put(Definition.class, new Definition(settings, key.substring(0, key.length() - 4), provided, mount));
        mounts.put(settings.getProperty(key), mount);
      }
    }
    return mounts;
  }

  static final class Definition implements ResourceGeneratorMetadata {
    final Class<?> generator;
    final Map<Class<?>, Object> held;
    private final String source;
    private final List<ResourceGeneratorParameter> parameters = new ArrayList<ResourceGeneratorParameter>();

    Definition(Properties settings, String prefix, List<Class<?>> provided, Map<Class<?>, Object> held) throws ClassNotFoundException {
      String name = settings.getProperty(prefix + "generator");
      this.generator = provided.stream().filter(t -> ResourceGenerator.class.isAssignableFrom(t) && t.isAnnotationPresent(Named.class)
          && t.getAnnotation(Named.class).value().equals(name)).findFirst().orElseThrow(() -> new IllegalArgumentException("no generator " + name));
      this.held = held;
      this.source = settings.getProperty(prefix + "source");
      for (String p : settings.getProperty(prefix + "parameters", "").split(",")) {
        if (!p.isBlank()) {
          String[] nameType = p.trim().split(":");
          parameters.add(parameter(nameType[0], Class.forName(nameType[1])));
        }
      }
    }

    /** The source parsed afresh for each use, so no two requests share a DOM. */
    @Override
    public Content content() {
      return () -> {
        try {
          return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(source)));
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      };
    }

    @Override
    public Iterable<ResourceGeneratorParameter> parameters() {
      return parameters;
    }

    /** A parameter declared by its Java class only: the generator maps that class to a database type. */
    private static ResourceGeneratorParameter parameter(String name, Class<?> type) {
      return new ResourceGeneratorParameter() {
        public String name() {
          return name;
        }

        public DataType datatype() {
          return null;
        }

        public Class<?> type() {
          return type;
        }
      };
    }
  }
}
