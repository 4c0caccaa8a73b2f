/* Stand-in for outside code that can't be had here: the resource layer's service contract for generated resources. */
package oracle.dbtools.rest.resource.generator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ResourceGenerator {
  void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
