/* Stand-in for outside code that can't be had here: the XML parser's DOM node class. */
package oracle.xml.parser.v2;

import org.w3c.dom.Node;

public abstract class XMLNode implements Node {
}
