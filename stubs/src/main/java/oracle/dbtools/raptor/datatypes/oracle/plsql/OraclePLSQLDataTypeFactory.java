/* Stand-in for outside code that can't be had here: the data type library's factory of PL/SQL-only types. */
package oracle.dbtools.raptor.datatypes.oracle.plsql;

import java.util.Collection;
import java.util.List;

public class OraclePLSQLDataTypeFactory {
  private static final OraclePLSQLDataTypeFactory INSTANCE = new OraclePLSQLDataTypeFactory();

  public static OraclePLSQLDataTypeFactory getInstance() {
    return INSTANCE;
  }

  /** The base type names that only a PL/SQL call can bind. */
  public Collection<String> getSupportedTypes() {
    return List.of("PL/SQL TABLE", "PL/SQL RECORD", "PL/SQL BOOLEAN");
  }
}
