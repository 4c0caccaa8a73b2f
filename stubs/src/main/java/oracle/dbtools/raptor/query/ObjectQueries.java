/* Stand-in for outside code that can't be had here: the query library's choice among an element's queries by database version. */
package oracle.dbtools.raptor.query;

import oracle.dbtools.common.utils.Version;
import oracle.xml.parser.v2.XMLNode;

public class ObjectQueries {
  private final XMLNode node;

  public ObjectQueries(XMLNode node) {
    this.node = node;
  }

  /** The query whose version range holds the given version. */
  public Query getQuery(Version version) {
    throw new UnsupportedOperationException("issue #5");
  }
}
