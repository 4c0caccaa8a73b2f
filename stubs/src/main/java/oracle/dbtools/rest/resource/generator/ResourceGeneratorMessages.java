/* Stand-in for outside code that can't be had here: the resource layer's message bundle class, named by @TranslatableText. */
package oracle.dbtools.rest.resource.generator;

public final class ResourceGeneratorMessages {
  private ResourceGeneratorMessages() {
  }
}
