/* Stand-in for outside code that can't be had here: the tools library's DOM helpers. */
package oracle.dbtools.raptor.utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import oracle.xml.parser.v2.XMLNode;

public final class XMLHelper {
  private XMLHelper() {
  }

  /** The child elements of parent with the tag name, in document order. */
  public static XMLNode[] getChildNodes(Node parent, String tagName) {
    List<XMLNode> found = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && tagName.equals(n.getNodeName())) {
        found.add(new XMLNode(n));
      }
    }
    return found.toArray(new XMLNode[0]);
  }
}
