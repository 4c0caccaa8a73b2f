/* Stand-in for outside code that can't be had here: the tools library's DOM helpers. */
package oracle.dbtools.raptor.utils;

import org.w3c.dom.Node;

import oracle.xml.parser.v2.XMLNode;

public final class XMLHelper {
  private XMLHelper() {
  }

  /** The child elements of parent with the tag name. */
  public static XMLNode[] getChildNodes(Node parent, String tagName) {
    throw new UnsupportedOperationException("issue #5");
  }
}
