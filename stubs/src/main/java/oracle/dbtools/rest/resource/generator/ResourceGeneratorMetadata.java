/* Stand-in for outside code that can't be had here: the resource layer's definition of a generated resource. */
package oracle.dbtools.rest.resource.generator;

import org.w3c.dom.Document;

public interface ResourceGeneratorMetadata {
  Content content();

  Iterable<ResourceGeneratorParameter> parameters();

  /** The resource's source content. */
  interface Content {
    /** The content parsed as XML. */
    Document xml();
  }
}
