/* Stand-in for outside code that can't be had here: the data type library's factory of PL/SQL-only types. */
package oracle.dbtools.raptor.datatypes.oracle.plsql;

import java.util.Collection;

public class OraclePLSQLDataTypeFactory {
  public static OraclePLSQLDataTypeFactory getInstance() {
    throw new UnsupportedOperationException("issue #4");
  }

  /** The base type names that only a PL/SQL call can bind. */
  public Collection<String> getSupportedTypes() {
    throw new UnsupportedOperationException("issue #4");
  }
}
