/* Stand-in for outside code that can't be had here: the query library's choice among an element's queries by database version. */
package oracle.dbtools.raptor.query;

import org.w3c.dom.Element;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class ObjectQueries {
  private final XMLNode node;

  public ObjectQueries(XMLNode node) {
    this.node = node;
  }

  /**
   * The first query child whose minversion..maxversion range holds the given version, both ends
   * included; an absent end is open, so a query with no range fits any version. Null when none fits.
   */
  public Query getQuery(Version version) {
    for (XMLNode query : XMLHelper.getChildNodes(node.getNode(), "query")) {
      Element e = (Element) query.getNode();
      if (holds(e.getAttribute("minversion"), version, 1) && holds(e.getAttribute("maxversion"), version, -1)) {
        return new Query(e.getAttribute("id"), XMLHelper.getChildNodes(e, "sql")[0].getNode().getTextContent().trim());
      }
    }
    return null;
  }

  /** An absent bound holds any version; else the bound must not lie on the side beyond (1 above, -1 below) a known version. */
  private static boolean holds(String bound, Version version, int beyond) {
    return bound.isEmpty() || version != null && Integer.signum(new Version(bound).compareTo(version)) != beyond;
  }
}
