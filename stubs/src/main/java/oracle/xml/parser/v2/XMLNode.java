/* Stand-in for outside code that can't be had here: the XML parser's DOM node class, here a wrapper of a JDK DOM node. */
package oracle.xml.parser.v2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Unlike the parser's XMLNode, this stub is not itself a DOM Node.
 */
public class XMLNode {
  private final Node node;

  public XMLNode(Node node) {
    this.node = node;
  }

  /** The wrapped DOM node. */
  public Node getNode() {
    return node;
  }

  public NamedNodeMap getAttributes() {
    return node.getAttributes();
  }
}
